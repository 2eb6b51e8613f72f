/*
 * Describes to the bean container how to create a ZalratiaDesktopCommand and fill its
 * dependencies. The constructor records two setter injection points. build makes a fresh instance
 * with the no-argument constructor and hands it to injectBean. injectBean resolves a view and a
 * controller from the context, calls the two setters in that order, and then defers to the parent
 * injectBean. Annotation metadata comes from the static constant on
 * $ZalratiaDesktopCommandDefinitionClass, so every instance of this definition shares one metadata
 * object.
 */
package zalratia.desktop;

import zalratia.desktop.controller.ZalratiaDesktopController;
import zalratia.desktop.view.ZalratiaDesktopView;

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

/**
 * Bean definition for ZalratiaDesktopCommand. It builds the command with its no-argument
 * constructor, then fills it through two setters. The order of the addInjectionPoint calls sets
 * the method indices that injectBean uses.
 */
class $ZalratiaDesktopCommandDefinition extends AbstractBeanDefinition<ZalratiaDesktopCommand> implements BeanFactory<ZalratiaDesktopCommand> {
    /**
     * Passes the bean type, metadata, reflection flag and constructor arguments straight to the
     * parent, then registers the setters. Each addInjectionPoint call gets the declaring class,
     * the method name, one Argument with javax.inject.Inject metadata, the method's annotation
     * metadata and a final false flag. That flag fits injectBean, which calls the setters
     * directly.
     */
    protected $ZalratiaDesktopCommandDefinition(Class beanType, AnnotationMetadata annotationMetadata, boolean requiresReflection, Argument[] arguments) {
        super(beanType,annotationMetadata,requiresReflection,arguments);
        // Method injection point 0 is setZalratiaDesktopView, which takes one @Inject argument. If
        // this call moves after the next one, the indices in injectBean no longer match the
        // setters.
        super.addInjectionPoint(ZalratiaDesktopCommand.class,"setZalratiaDesktopView", new Argument[] { Argument.of(ZalratiaDesktopView.class, "zalratiaDesktopView",(new DefaultAnnotationMetadata(AnnotationUtil.internMapOf(
                 "javax.inject.Inject",
                 Collections.EMPTY_MAP),null,null,AnnotationUtil.internMapOf(
                 "javax.inject.Inject",
                 Collections.EMPTY_MAP),null)), null),  }, new DefaultAnnotationMetadata(AnnotationUtil.internMapOf(
                 "groovy.util.logging.Slf4j",
                 Collections.EMPTY_MAP,
                 "picocli.CommandLine$Command",
                 AnnotationUtil.internMapOf(
                     "name", "zalratia-desktop",
                     "description", "...",
                     "mixinStandardHelpOptions", true
                 )
             ), AnnotationUtil.internMapOf(
                 "org.codehaus.groovy.transform.GroovyASTTransformationClass",
                 AnnotationUtil.internMapOf(
                     "value", new String[]{
                         "org.codehaus.groovy.transform.LogASTTransformation"
                     }
                 )
             ), AnnotationUtil.internMapOf(
                 "org.codehaus.groovy.transform.GroovyASTTransformationClass",
                 AnnotationUtil.internMapOf(
                     "value", new String[]{
                         "org.codehaus.groovy.transform.LogASTTransformation"
                     }
                 )
             ), AnnotationUtil.internMapOf(
                 "java.lang.FunctionalInterface",
                 Collections.EMPTY_MAP,
                 "groovy.transform.Trait",
                 Collections.EMPTY_MAP,
                 "groovy.util.logging.Slf4j",
                 Collections.EMPTY_MAP,
                 "picocli.CommandLine$Command",
                 AnnotationUtil.internMapOf(
                     "name", "zalratia-desktop",
                     "description", "...",
                     "mixinStandardHelpOptions", true
                 )
             ), AnnotationUtil.internMapOf(
                 "org.codehaus.groovy.transform.GroovyASTTransformationClass",
                 AnnotationUtil.internListOf(
                     "groovy.util.logging.Slf4j",
                     "groovy.transform.Trait"
                 )
             )), false);
        // Registered second, so this becomes method index 1, which is why injectBean looks up its
        // argument with (1,0). Its metadata maps are the same as the first setter's and match the
        // class-level maps in the metadata class.
        super.addInjectionPoint(ZalratiaDesktopCommand.class,"setStartupController", new Argument[] { Argument.of(ZalratiaDesktopController.class, "startupController",(new DefaultAnnotationMetadata(AnnotationUtil.internMapOf(
                 "javax.inject.Inject",
                 Collections.EMPTY_MAP),null,null,AnnotationUtil.internMapOf(
                 "javax.inject.Inject",
                 Collections.EMPTY_MAP),null)), null),  }, new DefaultAnnotationMetadata(AnnotationUtil.internMapOf(
                 "groovy.util.logging.Slf4j",
                 Collections.EMPTY_MAP,
                 "picocli.CommandLine$Command",
                 AnnotationUtil.internMapOf(
                     "name", "zalratia-desktop",
                     "description", "...",
                     "mixinStandardHelpOptions", true
                 )
             ), AnnotationUtil.internMapOf(
                 "org.codehaus.groovy.transform.GroovyASTTransformationClass",
                 AnnotationUtil.internMapOf(
                     "value", new String[]{
                         "org.codehaus.groovy.transform.LogASTTransformation"
                     }
                 )
             ), AnnotationUtil.internMapOf(
                 "org.codehaus.groovy.transform.GroovyASTTransformationClass",
                 AnnotationUtil.internMapOf(
                     "value", new String[]{
                         "org.codehaus.groovy.transform.LogASTTransformation"
                     }
                 )
             ), AnnotationUtil.internMapOf(
                 "java.lang.FunctionalInterface",
                 Collections.EMPTY_MAP,
                 "groovy.transform.Trait",
                 Collections.EMPTY_MAP,
                 "groovy.util.logging.Slf4j",
                 Collections.EMPTY_MAP,
                 "picocli.CommandLine$Command",
                 AnnotationUtil.internMapOf(
                     "name", "zalratia-desktop",
                     "description", "...",
                     "mixinStandardHelpOptions", true
                 )
             ), AnnotationUtil.internMapOf(
                 "org.codehaus.groovy.transform.GroovyASTTransformationClass",
                 AnnotationUtil.internListOf(
                     "groovy.util.logging.Slf4j",
                     "groovy.transform.Trait"
                 )
             )), false);
    }
    /**
     * Used by the reference's load(). The metadata and constructor-argument slots are null because
     * the command is built with its no-argument constructor and resolveAnnotationMetadata supplies
     * the metadata.
     */
    public $ZalratiaDesktopCommandDefinition(){
        this(ZalratiaDesktopCommand.class, null, false, null);
    }

    /**
     * Ignores the definition parameter and always creates a new instance per call, so each build
     * returns a separate command already filled through injectBean.
     */
    public Object build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition definition) {
        return (ZalratiaDesktopCommand) injectBean(resolutionContext,context,
            new ZalratiaDesktopCommand());
    }

    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        // The cast assumes the caller passes a ZalratiaDesktopCommand; build guarantees that for
        // its own calls.
        ZalratiaDesktopCommand beanInstance = (ZalratiaDesktopCommand) bean;
        //resolution of arguments for method: setZalratiaDesktopView
        // Indices (0,0) mean method 0, argument 0. This resolves the view for
        // setZalratiaDesktopView, and a failed lookup fails the whole build.
        ZalratiaDesktopView arg0 = (ZalratiaDesktopView) super.getBeanForMethodArgument(resolutionContext, context,0,0);
        // The setter runs before the controller is looked up. If the controller lookup then fails,
        // this instance already holds the view, but the build still fails and the instance is
        // never returned.
        beanInstance.setZalratiaDesktopView(arg0);
        //resolution of arguments for method: setStartupController
        ZalratiaDesktopController arg1 = (ZalratiaDesktopController) super.getBeanForMethodArgument(resolutionContext, context,1,0);
        // Index (1,0) is the single argument of the second registered injection point,
        // setStartupController.
        beanInstance.setStartupController(arg1);
        // The parent pass runs after both setters, so anything it injects sees them already set.
        // The context is cast to DefaultBeanContext, so a context of any other type fails here
        // with a ClassCastException.
        return super.injectBean(resolutionContext,(DefaultBeanContext) context, bean);
    }

    /**
     * Reading the constant loads $ZalratiaDesktopCommandDefinitionClass. That load builds the
     * metadata object, whose static block registers the annotation defaults first.
     */
    protected AnnotationMetadata resolveAnnotationMetadata() {
        return $ZalratiaDesktopCommandDefinitionClass.$ANNOTATION_METADATA;
    }
}
