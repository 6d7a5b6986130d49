package meta.uemapp.gfga.network.repo

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.service.SerializationService
import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * ARouter uses this SerializationService to convert objects passed between routes.
 */
@Route(path = "/main/json")
class RouterServiceImp : SerializationService {
    override fun init(context: Context?) {

    }

    override fun <T : Any?> json2Object(input: String?, clazz: Class<T>?): T {
        // A new Gson is built on each call; null input gives null.
        val json = Gson().fromJson(input, clazz)
        return json
    }

    override fun object2Json(instance: Any?): String {
        val json = Gson().toJson(instance)
        return json
    }

    override fun <T : Any?> parseObject(input: String?, clazz: Type?): T {
        val json: T = Gson().fromJson(input, clazz)
        return json
    }

}
