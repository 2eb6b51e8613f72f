/*
 * Holds the annotation metadata that describes CertificateService to Micronaut. The static block
 * fills a registry shared across the class loader, but only with entries that are not already
 * there, so several metadata classes can run the same block. It registers the Trait annotation
 * type and the default attribute values for Slf4j and GroovyASTTransformationClass. The
 * constructor then passes five interned maps to DefaultAnnotationMetadata. Each load method wraps
 * an annotation class in an AnnotationClassValue, and if the class cannot be referenced it falls
 * back to the class name.
 */
package zalratia.desktop.service;

import groovy.transform.Trait;
import groovy.util.logging.Slf4j;
import groovy.util.logging.Slf4j.Slf4jLoggingStrategy;

import io.micronaut.core.annotation.AnnotationClassValue;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;

import org.codehaus.groovy.transform.GroovyASTTransformationClass;

class $CertificateServiceDefinitionClass$$AnnotationMetadata extends DefaultAnnotationMetadata {
    static {
        // Each entry is checked by name first, so a registration made by an earlier class is not
        // repeated. Trait is registered only as a type and gets no default attribute values.
        if(!DefaultAnnotationMetadata.areAnnotationDefaultsRegistered("groovy.transform.Trait")) {
            DefaultAnnotationMetadata.registerAnnotationType(loadTraitClassValue());
        }
        if(!DefaultAnnotationMetadata.areAnnotationDefaultsRegistered("groovy.util.logging.Slf4j")) {
            // The Slf4j defaults are a logger field named log, the category marker string shown
            // here, and the Slf4j logging strategy class.
            DefaultAnnotationMetadata.registerAnnotationDefaults(loadSlf4jClassValue(),
                    AnnotationUtil.internMapOf(
                            "value", "log", 
                            "category", "##default-category-name##", 
                            "loggingStrategy", loadSlf4jLoggingStrategyClassValue()));
        }
        if(!DefaultAnnotationMetadata.areAnnotationDefaultsRegistered("org.codehaus.groovy.transform.GroovyASTTransformationClass")) {
            // For GroovyASTTransformationClass, both the value attribute and the classes attribute
            // default to empty arrays.
            DefaultAnnotationMetadata.registerAnnotationDefaults(loadGroovyASTTransformationClassValue(),
                    AnnotationUtil.internMapOf(
                            "value", new String[0], 
                            "classes", new Class[0]
                    ));
        }
    }
public $CertificateServiceDefinitionClass$$AnnotationMetadata() {
// The maps are passed in this order: annotations declared on the type, declared stereotypes, all
// stereotypes, all annotations, and then each stereotype mapped to the annotations that carry it.
// Trait appears only in the all-annotations map. Scope maps to Singleton, so asking for the Scope
// stereotype finds the singleton scope.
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
     * Referencing Trait.class throws if Groovy is missing at runtime. Catching Throwable keeps the
     * static block from failing, and the fallback value carries only the class name.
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
            // In this binary name, the $ separates the nested strategy class from its enclosing
            // Slf4j class.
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
