package reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

// Primitive classes are mapped to their wrapper classes
@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
fun <T : Any> KClass<T>.toJavaClass(): Class<T> = (this as ClassBasedDeclarationContainer).jClass.run {
    (if (isPrimitive) {
        when (name) {
            "boolean" -> java.lang.Boolean::class.java
            "char" -> java.lang.Character::class.java
            "byte" -> java.lang.Byte::class.java
            "short" -> java.lang.Short::class.java
            "int" -> java.lang.Integer::class.java
            "float" -> java.lang.Float::class.java
            "long" -> java.lang.Long::class.java
            "double" -> java.lang.Double::class.java
            "void" -> Void::class.java
            else -> this
        }
    } else {
        this
    }) as Class<T>
}

fun <T : Any> Class<T>.toKotlinClass(): KClass<T> = kotlin
