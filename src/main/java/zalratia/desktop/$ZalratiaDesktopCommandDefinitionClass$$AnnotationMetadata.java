/*
 * Holds the annotation metadata for ZalratiaDesktopCommand and registers default member values for
 * the annotation types it mentions. Those defaults go into DefaultAnnotationMetadata's shared
 * static registry. The static block runs once when the class loads, before any constructor. It
 * skips any type whose defaults are already registered, so whichever class registers a type first
 * wins. The constructor hands five maps to the parent in this order: declared annotations,
 * declared stereotypes, all stereotypes, all annotations, and annotations by stereotype. The
 * static loader helpers supply the class values used as registry keys and as class-typed defaults.
 */
package zalratia.desktop;

import groovy.transform.Trait;
import groovy.util.logging.Slf4j;
import groovy.util.logging.Slf4j$Slf4jLoggingStrategy;

import io.micronaut.core.annotation.AnnotationClassValue;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;

import org.codehaus.groovy.transform.GroovyASTTransformationClass;

import picocli.CommandLine$Command;
import picocli.CommandLine$NoDefaultProvider;
import picocli.CommandLine$NoVersionProvider;

/**
 * Annotation metadata for ZalratiaDesktopCommand. The declared annotations are Slf4j and picocli's
 * Command, with name "zalratia-desktop" and mixinStandardHelpOptions true. The remaining maps carry
 * stereotype data.
 */
class $ZalratiaDesktopCommandDefinitionClass$$AnnotationMetadata extends DefaultAnnotationMetadata {
    static {
        // Trait only has its type registered, with no default values.
        if (!DefaultAnnotationMetadata.areAnnotationDefaultsRegistered("groovy.transform.Trait")) {
            DefaultAnnotationMetadata.registerAnnotationType($micronaut_load_class_value_0());
        }
        // The map gives picocli Command's member defaults, and values set on the command override
        // them. For example, name reads "zalratia-desktop" instead of "<main class>", and
        // mixinStandardHelpOptions reads true instead of false. A member the command never sets,
        // such as usageHelpWidth, falls back to 80, and exitCodeOnInvalidInput falls back to 2.
        if (!DefaultAnnotationMetadata.areAnnotationDefaultsRegistered("picocli.CommandLine$Command")) {
            DefaultAnnotationMetadata.registerAnnotationDefaults($micronaut_load_class_value_1(), AnnotationUtil.internMapOf(
                "aliases", new String[0],
                "name", "<main class>",
                "subcommands", new Class[0],
                "addMethodSubcommands", true,
                "customSynopsis", new String[0],
                "exitCodeOnUsageHelp", 0,
                "exitCodeOnSuccess", 0,
                "separator", "=",
                "commandListHeading", "Commands:%n",
                "version", new String[0],
                "defaultValueProvider", $micronaut_load_class_value_2(),
                "showDefaultValues", false,
                "usageHelpWidth", 80,
                "description", new String[0],
                "usageHelpAutoWidth", false,
                "versionProvider", $micronaut_load_class_value_3(),
                "requiredOptionMarker", null,
                "exitCodeOnVersionHelp", 0,
                "exitCodeOnInvalidInput", 2,
                "sortOptions", true,
                "hidden", false,
                "exitCodeList", new String[0],
                "mixinStandardHelpOptions", false,
                "abbreviateSynopsis", false,
                "helpCommand", false,
                "header", new String[0],
                "synopsisSubcommandLabel", "[COMMAND]",
                "exitCodeOnExecutionException", 1,
                "footer", new String[0],
                "synopsisHeading", "Usage: "
            ));
        }
        // Slf4j defaults: the value member defaults to "log", and loggingStrategy defaults to the
        // class value from loader 5.
        if (!DefaultAnnotationMetadata.areAnnotationDefaultsRegistered("groovy.util.logging.Slf4j")) {
            DefaultAnnotationMetadata.registerAnnotationDefaults($micronaut_load_class_value_4(), AnnotationUtil.internMapOf(
                "value", "log",
                "category", "##default-category-name##",
                "loggingStrategy", $micronaut_load_class_value_5()
            ));
        }
        // Both members of GroovyASTTransformationClass default to empty arrays.
        if (!DefaultAnnotationMetadata.areAnnotationDefaultsRegistered("org.codehaus.groovy.transform.GroovyASTTransformationClass")) {
            DefaultAnnotationMetadata.registerAnnotationDefaults($micronaut_load_class_value_6(), AnnotationUtil.internMapOf(
                "value", new String[0],
                "classes", new Class[0]
            ));
        }
    }
    /**
     * The declared annotations are Slf4j and Command. Both stereotype maps list
     * GroovyASTTransformationClass with LogASTTransformation. The all-annotations map also holds
     * FunctionalInterface and Trait. The last map records that GroovyASTTransformationClass is
     * reached through both Slf4j and Trait.
     */
    public $ZalratiaDesktopCommandDefinitionClass$$AnnotationMetadata() {
        super(AnnotationUtil.internMapOf(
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
        ));
    }

    // Each loader falls back to the class name when the class is not on the classpath
    static AnnotationClassValue $micronaut_load_class_value_0() {
        try {
            // The class literal is resolved here, and a missing class fails with an Error rather
            // than an Exception, which is why the catch takes Throwable.
            return new AnnotationClassValue(Trait.class);
        } catch (Throwable e) {
            return new AnnotationClassValue("groovy.transform.Trait");
        }
    }

    static AnnotationClassValue $micronaut_load_class_value_1() {
        try {
            // Used as the registry key for Command's defaults.
            return new AnnotationClassValue(CommandLine$Command.class);
        } catch (Throwable e) {
            return new AnnotationClassValue("picocli.CommandLine$Command");
        }
    }

    static AnnotationClassValue $micronaut_load_class_value_2() {
        try {
            // Supplies the default for Command's defaultValueProvider member.
            return new AnnotationClassValue(CommandLine$NoDefaultProvider.class);
        } catch (Throwable e) {
            return new AnnotationClassValue("picocli.CommandLine$NoDefaultProvider");
        }
    }

    static AnnotationClassValue $micronaut_load_class_value_3() {
        // Supplies the default for Command's versionProvider member.
        try {
            return new AnnotationClassValue(CommandLine$NoVersionProvider.class);
        } catch (Throwable e) {
            return new AnnotationClassValue("picocli.CommandLine$NoVersionProvider");
        }
    }

    static AnnotationClassValue $micronaut_load_class_value_4() {
        // Used as the registry key for Slf4j's defaults.
        try {
            return new AnnotationClassValue(Slf4j.class);
        } catch (Throwable e) {
            return new AnnotationClassValue("groovy.util.logging.Slf4j");
        }
    }

    static AnnotationClassValue $micronaut_load_class_value_5() {
        // Supplies the default for Slf4j's loggingStrategy member.
        try {
            return new AnnotationClassValue(Slf4j$Slf4jLoggingStrategy.class);
        } catch (Throwable e) {
            return new AnnotationClassValue("groovy.util.logging.Slf4j$Slf4jLoggingStrategy");
        }
    }

    static AnnotationClassValue $micronaut_load_class_value_6() {
        try {
            // Used as the registry key for GroovyASTTransformationClass's defaults.
            return new AnnotationClassValue(GroovyASTTransformationClass.class);
        } catch (Throwable e) {
            return new AnnotationClassValue("org.codehaus.groovy.transform.GroovyASTTransformationClass");
        }
    }
}
