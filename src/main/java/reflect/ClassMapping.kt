/*
 * Converts between KClass and Java Class, replacing primitives with their wrapper types.
 */
package reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

// Primitive classes are mapped to their wrapper classes
@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
fun <T : Any> KClass<T>.toJavaClass(): Class<T> = (this as ClassBasedDeclarationContainer).jClass.run {
    (if (isPrimitive) {
        // Example: Int::class gives java.lang.Integer instead of int, and void maps to
        // java.lang.Void; any other primitive name leaves the class unchanged.
        when (name) {
            "boolean" -> Boolean::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "short" -> Short::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "double" -> Double::class.javaObjectType
            "void" -> Void::class.java
            else -> this
        }
    } else {
        this
    }) as Class<T>
}

/**
 * Uses the standard kotlin extension property on Class.
 */
fun <T : Any> Class<T>.toKotlinClass(): KClass<T> = kotlin
