/*
 * Lets the container learn the bean type and its definition class by name, and builds the full
 * definition only when load() is called. Its static metadata constant is the same object that the
 * definition's resolveAnnotationMetadata returns.
 */
package zalratia.desktop;

import io.micronaut.context.AbstractBeanDefinitionReference;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.inject.BeanDefinition;

/**
 * Bean definition reference for {@link ZalratiaDesktopCommand}.
 *
 * @see zalratia.desktop.ZalratiaDesktopCommand
 * @see zalratia.desktop.$ZalratiaDesktopCommandDefinition
 */
public class $ZalratiaDesktopCommandDefinitionClass extends AbstractBeanDefinitionReference {

    /**
     * Created once, when this class is first loaded, and shared by the reference and every
     * definition instance.
     */
    public static final AnnotationMetadata $ANNOTATION_METADATA = new $ZalratiaDesktopCommandDefinitionClass$$AnnotationMetadata();

    public $ZalratiaDesktopCommandDefinitionClass() {
        super(
            "zalratia.desktop.ZalratiaDesktopCommand", 
            "zalratia.desktop.$ZalratiaDesktopCommandDefinition"
        );
    }

    @Override
    public BeanDefinition load() {
        // Each call returns a new definition, which registers its injection points in its own
        // constructor.
        return new $ZalratiaDesktopCommandDefinition();
    }

    @Override
    public Class getBeanDefinitionType() {
        return $ZalratiaDesktopCommandDefinition.class;
    }

    @Override
    public Class getBeanType() {
        return ZalratiaDesktopCommand.class;
    }

    @Override
    public AnnotationMetadata getAnnotationMetadata() {
        return $ANNOTATION_METADATA;
    }

}
