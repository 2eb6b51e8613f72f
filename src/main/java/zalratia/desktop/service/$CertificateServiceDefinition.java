/*
 * Micronaut bean definition for CertificateService. build creates the bean with its no-argument
 * constructor and passes it to injectBean, which hands it to the base class for injection. The
 * no-argument constructor passes no metadata, so the annotation metadata comes from
 * resolveAnnotationMetadata, which reads the shared static field of
 * $CertificateServiceDefinitionClass.
 */
package zalratia.desktop.service;

import io.micronaut.context.AbstractBeanDefinition;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.DefaultBeanContext;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;

class $CertificateServiceDefinition extends AbstractBeanDefinition<CertificateService> implements BeanFactory<CertificateService> {
/**
 * @param beanType The bean type
 * @param annotationMetadata The class's annotation metadata
 * @param isSingleton singleton scope
 * @param constructorArguments The constructor arguments
 */protected $CertificateServiceDefinition(java.lang.Class beanType, io.micronaut.core.annotation.AnnotationMetadata annotationMetadata, boolean isSingleton, io.micronaut.core.type.Argument[] constructorArguments) {
super(beanType, annotationMetadata, isSingleton, constructorArguments);
}

public $CertificateServiceDefinition() {
// The bean is registered as non-singleton with no constructor arguments, and its metadata is left
// null here for resolveAnnotationMetadata to supply.
this(zalratia.desktop.service.CertificateService.class, null, false, null);
}

public java.lang.Object build(io.micronaut.context.BeanResolutionContext resolutionContext, io.micronaut.context.BeanContext context, io.micronaut.inject.BeanDefinition definition) {
return injectBean(resolutionContext, context, new zalratia.desktop.service.CertificateService());
}

@Override
protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
CertificateService certificateService = (zalratia.desktop.service.CertificateService) bean;
    
    // The cast fails with ClassCastException if the context passed in is not a DefaultBeanContext.
    return super.injectBean(resolutionContext, (DefaultBeanContext) context, bean);
}protected io.micronaut.core.annotation.AnnotationMetadata resolveAnnotationMetadata() {
return $CertificateServiceDefinitionClass.$ANNOTATION_METADATA;
}
}
