/*
 * Gives ARouter a Gson-backed SerializationService, registered at "/main/json", for turning
 * objects into JSON strings and back. Each call builds a fresh Gson, so no state is shared between
 * calls.
 */
package meta.uemapp.gfga.network.repo

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.service.SerializationService
import com.google.gson.Gson
import java.lang.reflect.Type

@Route(path = "/main/json")
class RouterServiceImp : SerializationService {
    override fun init(context: Context?) {

    }

    override fun <T : Any?> json2Object(input: String?, clazz: Class<T>?): T {
        return Gson().fromJson(input, clazz)
    }

    override fun object2Json(instance: Any?): String {
        return Gson().toJson(instance)
    }

    /**
     * Takes a Type rather than a Class, so generic types can be parsed.
     */
    override fun <T : Any?> parseObject(input: String?, clazz: Type?): T {
        return Gson().fromJson(input, clazz)
    }

}
