/*
 * Annotation metadata for FirefoxWindows64CertificateStore, built as a DefaultAnnotationMetadata.
 * When the class is initialised, its static block adds three entries to a registry shared across
 * the class loader, each only if it is missing: the Trait annotation type, default values for
 * Slf4j, and default values for GroovyASTTransformationClass. The constructor passes five interned
 * maps that list the declared annotations and stereotypes, all annotations and stereotypes, and
 * which annotations carry each stereotype. The load helpers return an AnnotationClassValue built
 * from the class, or from the class name when the class cannot be loaded.
 */
package zalratia.desktop.service.certs.firefox;

import groovy.transform.Trait;
import groovy.util.logging.Slf4j;
import groovy.util.logging.Slf4j.Slf4jLoggingStrategy;

import io.micronaut.core.annotation.AnnotationClassValue;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;

import org.codehaus.groovy.transform.GroovyASTTransformationClass;

class $FirefoxWindows64CertificateStoreDefinitionClass$$AnnotationMetadata extends DefaultAnnotationMetadata {
    static {
        // The name check skips registration when another metadata class has already done it. Trait
        // is registered as a type only, with no default attribute values.
        if(!DefaultAnnotationMetadata.areAnnotationDefaultsRegistered("groovy.transform.Trait")) {
            DefaultAnnotationMetadata.registerAnnotationType(loadTraitClassValue());
        }
        if(!DefaultAnnotationMetadata.areAnnotationDefaultsRegistered("groovy.util.logging.Slf4j")) {
            // The Slf4j defaults are a logger field called log, the category marker string shown
            // here, and the logging strategy class from the helper below.
            DefaultAnnotationMetadata.registerAnnotationDefaults(loadSlf4jClassValue(),
                    AnnotationUtil.internMapOf(
                            "value", "log", 
                            "category", "##default-category-name##", 
                            "loggingStrategy", loadSlf4jLoggingStrategyClassValue()));
        }
        if(!DefaultAnnotationMetadata.areAnnotationDefaultsRegistered("org.codehaus.groovy.transform.GroovyASTTransformationClass")) {
            // Both GroovyASTTransformationClass attributes default to empty arrays.
            DefaultAnnotationMetadata.registerAnnotationDefaults(loadGroovyASTTransformationClassValue(),
                    AnnotationUtil.internMapOf(
                            "value", new String[0], 
                            "classes", new Class[0]
                    ));
        }
    }
public $FirefoxWindows64CertificateStoreDefinitionClass$$AnnotationMetadata() {
// The arguments are, in order: declared annotations, declared stereotypes, all stereotypes, all
// annotations, and each stereotype mapped to its annotations. Because Scope maps to Singleton and
// GroovyASTTransformationClass maps to Slf4j and Trait, a lookup by either stereotype finds those
// annotations.
super(
AnnotationUtil.internMapOf(
        "javax.inject.Singleton", Collections.EMPTY_MAP,
        "groovy.util.logging.Slf4j", Collections.EMPTY_MAP
),
AnnotationUtil.internMapOf(
        "javax.inject.Scope", Collections.EMPTY_MAP,
        "org.codehaus.groovy.transform.GroovyASTTransformationClass", AnnotationUtil.internMapOf(
            "value", new String[]{"org.codehaus.groovy.transform.LogASTTransformation"}
        )
),
AnnotationUtil.internMapOf(
        "javax.inject.Scope", Collections.EMPTY_MAP,
        "org.codehaus.groovy.transform.GroovyASTTransformationClass", AnnotationUtil.internMapOf(
            "value", new String[]{"org.codehaus.groovy.transform.LogASTTransformation"}
        )
),
AnnotationUtil.internMapOf(
        "javax.inject.Singleton", Collections.EMPTY_MAP,
        "groovy.util.logging.Slf4j", Collections.EMPTY_MAP,
        "groovy.transform.Trait", Collections.EMPTY_MAP
),
AnnotationUtil.internMapOf(
        "javax.inject.Scope", AnnotationUtil.internListOf("javax.inject.Singleton"),
        "org.codehaus.groovy.transform.GroovyASTTransformationClass", AnnotationUtil.internListOf("groovy.util.logging.Slf4j", "groovy.transform.Trait")
));
}
    /**
     * If the Groovy classes are missing at runtime, referencing Trait.class throws. The Throwable
     * is caught so that class initialisation still completes, and the fallback value holds only
     * the name.
     */
    static AnnotationClassValue loadTraitClassValue() {
        try {
            return new AnnotationClassValue(Trait.class);
        } catch (Throwable e) {
            return new AnnotationClassValue("groovy.transform.Trait");
        }
    }
    static AnnotationClassValue loadSlf4jClassValue() {
        try {
            return new AnnotationClassValue(Slf4j.class);
        } catch (Throwable e) {
            return new AnnotationClassValue("groovy.util.logging.Slf4j");
        }
    }
    static AnnotationClassValue loadSlf4jLoggingStrategyClassValue() {
        try {
            return new AnnotationClassValue(Slf4jLoggingStrategy.class);
        } catch (Throwable e) {
            // The binary name uses $ for the nested Slf4jLoggingStrategy class.
            return new AnnotationClassValue("groovy.util.logging.Slf4j$Slf4jLoggingStrategy");
        }
    }
    static AnnotationClassValue loadGroovyASTTransformationClassValue() {
        try {
            return new AnnotationClassValue(GroovyASTTransformationClass.class);
        } catch (Throwable e) {
            return new AnnotationClassValue("org.codehaus.groovy.transform.GroovyASTTransformationClass");
        }
    }
}
