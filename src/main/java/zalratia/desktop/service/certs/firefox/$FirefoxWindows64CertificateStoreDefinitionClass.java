/*
 * Names FirefoxWindows64CertificateStore and its definition class, so that Micronaut can find the
 * bean without loading the full definition. Each call to load creates a fresh
 * $FirefoxWindows64CertificateStoreDefinition. $ANNOTATION_METADATA is created once, when this
 * class is initialised, and is shared by getAnnotationMetadata and by the definition's
 * resolveAnnotationMetadata.
 */
package zalratia.desktop.service.certs.firefox;

import io.micronaut.context.AbstractBeanDefinitionReference;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.inject.BeanDefinition;

public class $FirefoxWindows64CertificateStoreDefinitionClass extends AbstractBeanDefinitionReference {
    public static final AnnotationMetadata $ANNOTATION_METADATA = new $FirefoxWindows64CertificateStoreDefinitionClass$$AnnotationMetadata();
    
    
public $FirefoxWindows64CertificateStoreDefinitionClass() {
// The bean type and the definition type are given by name, so the definition class is only loaded
// when load or getBeanDefinitionType is called.
super(zalratia.desktop.service.certs.firefox.FirefoxWindows64CertificateStore.class.getName(), zalratia.desktop.service.certs.firefox.$FirefoxWindows64CertificateStoreDefinition.class.getName());

}
    
    @Override
    public BeanDefinition load() {
        return new zalratia.desktop.service.certs.firefox.$FirefoxWindows64CertificateStoreDefinition();
    }
    @Override
    public Class getBeanDefinitionType() {
        return zalratia.desktop.service.certs.firefox.$FirefoxWindows64CertificateStoreDefinition.class;
    }@Override
    public Class getBeanType() {
        return FirefoxWindows64CertificateStore.class;
    }
    
    
    @Override
    public AnnotationMetadata getAnnotationMetadata() {
        return $ANNOTATION_METADATA;
    }
}
