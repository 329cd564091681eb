// Stand-in for the support nullness annotations (not served here).
package support.annotation.nullness

@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class NotNullParam

@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class NullableParam
