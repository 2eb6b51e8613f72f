/*
 * Micronaut bean definition for FirefoxWindows64CertificateStore. build instantiates the store
 * with its no-argument constructor and passes it through injectBean to the base class. The
 * no-argument constructor gives the super constructor an inline DefaultAnnotationMetadata, while
 * resolveAnnotationMetadata returns the static metadata held by
 * $FirefoxWindows64CertificateStoreDefinitionClass. The inline metadata and the static metadata
 * are two separate objects with different content.
 */
package zalratia.desktop.service.certs.firefox;

import io.micronaut.context.AbstractBeanDefinition;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.DefaultBeanContext;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;

class $FirefoxWindows64CertificateStoreDefinition extends AbstractBeanDefinition<FirefoxWindows64CertificateStore> implements BeanFactory<FirefoxWindows64CertificateStore> {
/**
 * @param beanType The bean type
 * @param annotationMetadata The class's annotation metadata
 * @param isSingleton singleton scope
 * @param constructorArguments The constructor arguments
 */protected $FirefoxWindows64CertificateStoreDefinition(java.lang.Class beanType, io.micronaut.core.annotation.AnnotationMetadata annotationMetadata, boolean isSingleton, io.micronaut.core.type.Argument[] constructorArguments) {
super(beanType, annotationMetadata, isSingleton, constructorArguments);
}

public $FirefoxWindows64CertificateStoreDefinition() {
// The inline metadata sets the declared annotations and the declared stereotypes to null. It fills
// only the all-stereotypes map, the all-annotations map (which includes Trait) and the mapping
// from Scope to Singleton. The bean is still registered as non-singleton, with no constructor
// arguments.
this(zalratia.desktop.service.certs.firefox.FirefoxWindows64CertificateStore.class, 
   new io.micronaut.inject.annotation.DefaultAnnotationMetadata(
        null,
        null,
        io.micronaut.core.annotation.AnnotationUtil.internMapOf(
                "javax.inject.Scope", Collections.EMPTY_MAP,
                "org.codehaus.groovy.transform.GroovyASTTransformationClass", io.micronaut.core.annotation.AnnotationUtil.internMapOf(
                    "value", new String[]{"org.codehaus.groovy.transform.LogASTTransformation"}
                )
        ),
        AnnotationUtil.internMapOf(
          "javax.inject.Singleton", Collections.EMPTY_MAP,
          "groovy.util.logging.Slf4j", Collections.EMPTY_MAP,
          "groovy.transform.Trait", Collections.EMPTY_MAP
        ),
        io.micronaut.core.annotation.AnnotationUtil.internMapOf(
                "javax.inject.Scope", AnnotationUtil.internListOf("javax.inject.Singleton"),
                "org.codehaus.groovy.transform.GroovyASTTransformationClass", AnnotationUtil.internListOf("groovy.util.logging.Slf4j", "groovy.transform.Trait")
        )
),
        false, null);
}

public java.lang.Object build(io.micronaut.context.BeanResolutionContext resolutionContext, io.micronaut.context.BeanContext context, io.micronaut.inject.BeanDefinition definition) {
// The instance is created directly here, so the no-argument constructor of
// FirefoxWindows64CertificateStore must stay accessible from this package.
return injectBean(resolutionContext, context, new zalratia.desktop.service.certs.firefox.FirefoxWindows64CertificateStore());
}

@Override
protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
FirefoxWindows64CertificateStore firefoxWindows64CertificateStore = (zalratia.desktop.service.certs.firefox.FirefoxWindows64CertificateStore) bean;
    
    // This cast throws ClassCastException when the context is any BeanContext other than a
    // DefaultBeanContext.
    return super.injectBean(resolutionContext, (DefaultBeanContext) context, bean);
}protected io.micronaut.core.annotation.AnnotationMetadata resolveAnnotationMetadata() {
// The shared metadata also lists Singleton and Slf4j as declared annotations, which the inline
// metadata from the constructor leaves null.
return $FirefoxWindows64CertificateStoreDefinitionClass.$ANNOTATION_METADATA;
}
}
