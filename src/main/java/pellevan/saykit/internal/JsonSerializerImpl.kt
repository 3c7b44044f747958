package pellevan.saykit.internal

import com.google.gson.Gson

class JsonSerializerImpl {
    interface Dependencies {
        val gson: Gson
    }

    val dependencies: Dependencies get() = TODO("analytics")
}
