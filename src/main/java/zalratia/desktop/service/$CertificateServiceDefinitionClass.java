/*
 * Names CertificateService and its definition class so that Micronaut can list the bean without
 * loading the full definition. Each call to load creates a new $CertificateServiceDefinition.
 * $ANNOTATION_METADATA is built once, when the class is initialised, and both
 * getAnnotationMetadata and the definition's resolveAnnotationMetadata return that same object.
 */
package zalratia.desktop.service;

import io.micronaut.context.AbstractBeanDefinitionReference;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.inject.BeanDefinition;

public class $CertificateServiceDefinitionClass extends AbstractBeanDefinitionReference {
    public static final AnnotationMetadata $ANNOTATION_METADATA = new $CertificateServiceDefinitionClass$$AnnotationMetadata();
    
    
public $CertificateServiceDefinitionClass() {
// The bean type and the definition type are passed by class name.
super(zalratia.desktop.service.CertificateService.class.getName(), zalratia.desktop.service.$CertificateServiceDefinition.class.getName());

}
    
    @Override
    public BeanDefinition load() {
        return new zalratia.desktop.service.$CertificateServiceDefinition();
    }
    @Override
    public Class getBeanDefinitionType() {
        return zalratia.desktop.service.$CertificateServiceDefinition.class;
    }@Override
    public Class getBeanType() {
        return CertificateService.class;
    }
    
    
    @Override
    public AnnotationMetadata getAnnotationMetadata() {
        return $ANNOTATION_METADATA;
    }
}
