/*
 * Builds the ViewBinding named as a generic type argument of a screen class by calling that
 * binding's static inflate(LayoutInflater). The search starts at the given class and climbs
 * through its superclasses, and the first ViewBinding argument found wins. If no class in the
 * chain has one, it throws IllegalArgumentException.
 */
package meta.uemapp.common.utils

import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * 通过反射创建页面泛型中的 ViewBinding
 */
object BindingReflex {

    /**
     * 沿父类查找 ViewBinding 类型参数，调用其静态 inflate(LayoutInflater)
     */
    @Suppress("UNCHECKED_CAST")
    fun <V : ViewBinding> reflexViewBinding(aClass: Class<*>, from: LayoutInflater): V {
        var clazz: Class<*>? = aClass
        while (clazz != null) {
            val type = clazz.genericSuperclass
            if (type is ParameterizedType) {
                for (argument in type.actualTypeArguments) {
                    if (argument is Class<*> && ViewBinding::class.java.isAssignableFrom(argument)) {
                        // invoke(null, ...) works only because inflate is static; the cast to V is
                        // unchecked and relies on the caller's V.
                        return argument.getMethod("inflate", LayoutInflater::class.java).invoke(null, from) as V
                    }
                }
            }
            clazz = clazz.superclass
        }
        throw IllegalArgumentException("${aClass.name} has no ViewBinding type argument")
    }
}
