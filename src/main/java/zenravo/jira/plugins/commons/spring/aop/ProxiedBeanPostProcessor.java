/*
 * Spring post-processor that wraps beans in AOP proxies carrying method interceptors. The
 * constructor maps each trigger annotation to its interceptor; here only RequiresJiraGroups is
 * mapped, to the permission interceptor. After a bean is initialized, classes outside the
 * zenravo.jira.plugins package tree are returned untouched. For the rest, each interceptor whose
 * annotation AnnotationUtil reports on the bean class is added as advice to one ProxyFactory, and
 * a proxy is returned only when at least one matched.
 */
package zenravo.jira.plugins.commons.spring.aop;

import zenravo.jira.plugins.commons.spring.aop.permission.PermissionCheckingInterceptor;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;

@Component
public class ProxiedBeanPostProcessor implements BeanPostProcessor {

    private static final Logger log = LoggerFactory.getLogger(ProxiedBeanPostProcessor.class);
    /**
     * Keyed by annotation type, so each annotation maps to one interceptor; a HashMap gives no
     * fixed order for adding advice when several match.
     */
    private final Map<Class<? extends Annotation>, MethodInterceptor> interceptorMap = new HashMap<>();

    public ProxiedBeanPostProcessor(final PermissionCheckingInterceptor permissionCheckingInterceptor) {
        interceptorMap.put(PermissionCheckingInterceptor.ANNOTATION_CLASS, permissionCheckingInterceptor);
    }

    @Override
    public Object postProcessBeforeInitialization(final Object bean, final String beanName)
            throws BeansException {
        // The bean is returned unchanged so that proxying happens only after initialization, once
        // the bean is fully set up.
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(final Object bean, final String beanName)
            throws BeansException {
        try {
            Class<?> beanClass = bean.getClass();

            // Only the plugin's own beans are considered for proxying
            if (!beanClass.getCanonicalName().startsWith("zenravo.jira.plugins")) {
                return bean;
            }

            boolean shouldProxy = false;
            ProxyFactory proxyFactory = new ProxyFactory(bean);
            for (Map.Entry<Class<? extends Annotation>, MethodInterceptor> entry : interceptorMap.entrySet()) {
                Class<? extends Annotation> annotationClass = entry.getKey();
                MethodInterceptor interceptor = entry.getValue();
                if (AnnotationUtil.isAnnotated(annotationClass, beanClass)) {
                    proxyFactory.addAdvice(interceptor);
                    shouldProxy = true;
                }
            }

            if (!shouldProxy) {
                return bean;
            }

            // Proxy classes are defined in the class loader that loaded this post-processor rather
            // than in the bean's own loader.
            return proxyFactory.getProxy(ProxiedBeanPostProcessor.class.getClassLoader());
        } catch (Exception e) {
            log.warn("Unable to process bean {} - {}", beanName, bean, e);
            // A BeansException is rethrown to the container; any other exception is only logged,
            // and the original bean is returned below.
            if (e instanceof BeansException) {
                throw (BeansException) e;
            }
        }
        return bean;
    }

}
