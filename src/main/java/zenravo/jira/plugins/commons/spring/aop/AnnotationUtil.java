package zenravo.jira.plugins.commons.spring.aop;

import java.lang.annotation.Annotation;
import java.util.Arrays;

/**
 * Decides which beans ProxiedBeanPostProcessor proxies.
 */
public final class AnnotationUtil {

    private AnnotationUtil() {
    }

    /**
     * True when the class carries the annotation (inherited ones included) or one of its public
     * methods does, because the interceptors read method-level annotations as well.
     */
    public static boolean isAnnotated(final Class<? extends Annotation> annotationClass, final Class<?> beanClass) {
        return beanClass.isAnnotationPresent(annotationClass)
                || Arrays.stream(beanClass.getMethods()).anyMatch(method -> method.isAnnotationPresent(annotationClass));
    }

}
