// Stand-in for Fabric's kit runner (io.fabric.sdk.android), which no registry serves here.
// Written from the app's calls only: Fabric.with(context, kits...).
package io.fabric.sdk.android

import android.content.Context

/** A part started by Fabric. It may bring kits of its own, started with it. */
abstract class Kit {
    open val kits: Collection<Kit> get() = emptyList()

    open fun onStart(context: Context) {}
}

class Fabric private constructor(val kits: List<Kit>) {

    companion object {
        @Volatile
        private var instance: Fabric? = null

        /** Starts the kits once per process; later calls return the running instance. */
        @JvmStatic
        @Synchronized
        fun with(context: Context, vararg kits: Kit): Fabric {
            instance?.let { return it }
            val all = ArrayList<Kit>()
            fun add(kit: Kit) {
                all.add(kit)
                kit.kits.forEach { add(it) }
            }
            kits.forEach { add(it) }
            val appContext = context.applicationContext ?: context
            all.forEach { it.onStart(appContext) }
            return Fabric(all).also { instance = it }
        }

        @JvmStatic
        fun isInitialized(): Boolean = instance != null

        /** The started kit of [type]; throws when Fabric has not been started with it. */
        @JvmStatic
        fun <T : Kit> getKit(type: Class<T>): T {
            val fabric = instance ?: throw IllegalStateException("Fabric.with() has not been called")
            val kit = fabric.kits.firstOrNull { type.isInstance(it) }
                ?: throw IllegalStateException("${type.simpleName} was not passed to Fabric.with()")
            return type.cast(kit)!!
        }
    }
}
