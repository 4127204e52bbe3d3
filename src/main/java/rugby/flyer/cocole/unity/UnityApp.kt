/*
 * Base Application that installs MultiDex, stores itself as the global context, runs Unity.init at
 * creation, and supplies Coil's app-wide image loader. Subclasses inherit this order, in which the
 * context is stored before Unity.init because Unity.getContext reads it.
 */
package rugby.flyer.cocole.unity

import android.app.Application
import android.content.Context
import android.os.Build

import androidx.multidex.MultiDex

import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.VideoFrameDecoder
import coil.request.CachePolicy

import java.util.concurrent.TimeUnit

import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import rugby.flyer.cocole.lief.utils.context.MinaToContext

/**
 * 基类
 */
open class UnityApp : Application(), ImageLoaderFactory {

    /**
     * Runs before onCreate, so classes in secondary dex files can be loaded by the time startup
     * code runs.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        onSDKInit()
    }

    private fun onSDKInit() {
        MinaToContext.setContext(this)
        Unity.init()
    }


    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this).availableMemoryPercentage(0.25) // Use 25% of the application's available memory.
            .diskCachePolicy(CachePolicy.ENABLED).componentRegistry { // GIFs
                // ImageDecoderDecoder needs API 28; older devices decode GIFs with GifDecoder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder(this@UnityApp, true))
                } else {
                    add(GifDecoder(true))
                }
                // MP4
                add(VideoFrameDecoder(this@UnityApp))
            }.okHttpClient {
                // maxRequestsPerHost is raised to maxRequests, 64 by default against 5, so one
                // image host can use the whole request pool.
                OkHttpClient.Builder()
                    .dispatcher(Dispatcher().apply { maxRequestsPerHost = maxRequests })
                    .connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).retryOnConnectionFailure(true).build()
            }.build()
    }

}
