/*
 * Stores an image in the shared Pictures collection, taking the bytes either from a base64 data
 * URL or from an https download. saveImage does its network and disk work on the calling thread;
 * executor is a separate single-thread pool whose threads come from ImageSaverThreadFactory. The
 * MIME type and bytes are first gathered into ImageData. A pending MediaStore row is then
 * inserted, written and published, and it is deleted again if any of those steps fails.
 */
package app.imagesaver

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ImageSaver {
    /**
     * The pool has one thread, so tasks submitted here run one at a time in submission order.
     */
    @JvmField
    val executor: ExecutorService =
        Executors.newSingleThreadExecutor(ImageSaverThreadFactory())

    @JvmStatic
    fun saveImage(context: Context, value: String) {
        // RELATIVE_PATH and IS_PENDING, used below, need Android 10 (Q), so older systems are
        // rejected before any work starts.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.Q)throw IOException("系统版本过低，请改用截图")
        // For a data URL, the header before the first comma must name jpeg, png or webp and end in
        // ;base64, so "data:image/png;base64,..." gives image/png. The text length is checked
        // before decoding, so an oversized string is never decoded. Empty results and decoded
        // bytes over 10 MiB fail. Any other value must parse as an https URL, fetched with
        // redirects followed and 15-second connect and read timeouts.
        val image=if(value.startsWith("data:")){val comma=value.indexOf(',');if(comma<=0)throw IOException("图片数据不合法");val header=value.substring(0,comma).lowercase(Locale.ROOT);val mime=when{header.startsWith("data:image/jpeg;")->"image/jpeg";header.startsWith("data:image/png;")->"image/png";header.startsWith("data:image/webp;")->"image/webp";else->throw IOException("不支持这种图片格式")};if(!header.endsWith(";base64"))throw IOException("图片数据不合法");val encoded=value.substring(comma+1);if(encoded.length>13_981_021)throw IOException("图片太大");val bytes=try{Base64.decode(encoded,Base64.DEFAULT)}catch(e:IllegalArgumentException){throw IOException("图片数据不合法")};if(bytes.isEmpty())throw IOException("图片是空的");if(bytes.size>10*1024*1024)throw IOException("图片太大");ImageData(mime,bytes)}else{val remote=runCatching{URL(value)}.getOrNull()?:throw IOException("图片地址不合法");if(!remote.protocol.equals("https",true))throw IOException("只允许 https 图片");val connection=(remote.openConnection()as HttpURLConnection).apply{connectTimeout=15_000;readTimeout=15_000;instanceFollowRedirects=true}
                // A non-2xx status or a Content-Type outside image/ fails, and parameters after
                // ';' are dropped from the MIME. The declared length presizes the buffer only when
                // it lies in 1..10 MiB, otherwise 16 KiB is used. The limit is checked again while
                // reading because a missing length is reported as -1. The connection is
                // disconnected on every path.
                try{if(connection.responseCode !in 200..299)throw IOException("下载失败：HTTP ${connection.responseCode}");val mime=connection.contentType?.substringBefore(';')?.trim().orEmpty();if(!mime.startsWith("image/"))throw IOException("目标不是图片");val limit=10L*1024L*1024L;val length=connection.contentLengthLong;if(length>limit)throw IOException("图片太大");val output=ByteArrayOutputStream(if(length in 1..limit)length.toInt() else 16*1024);connection.inputStream.use{input->val buffer=ByteArray(16*1024);while(true){val read=input.read(buffer);if(read<=0)break;if(output.size()+read>limit)throw IOException("图片太大");output.write(buffer,0,read)}};ImageData(mime,output.toByteArray())}finally{connection.disconnect()}
            }
        // The download branch can return a 2xx reply with no body, so emptiness is checked here
        // for both branches.
        if(image.bytes.isEmpty()) throw IOException("图片是空的")
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            // png and webp keep their own extension and every other MIME gets jpg. The millisecond
            // timestamp varies the name between calls.
            put(MediaStore.Images.Media.DISPLAY_NAME,
                "exampleapp_${System.currentTimeMillis()}.${if(image.mime=="image/png")"png" else if(image.mime=="image/webp")"webp" else "jpg"}")
            put(MediaStore.Images.Media.MIME_TYPE,image.mime)
            put(MediaStore.Images.Media.RELATIVE_PATH,Environment.DIRECTORY_PICTURES+"/示例应用")
            // The pending flag keeps the row hidden until the bytes are written, and the update
            // after writing clears it.
            put(MediaStore.Images.Media.IS_PENDING,1)
        }
        // A null insert means no row was created, so nothing needs cleanup.
        val uri=resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values)?:throw IOException("相册不可写")
        // Once the row exists, any failure, including a null stream, deletes it and then rethrows
        // the original error; a failing delete is ignored.
        try{
            resolver.openOutputStream(uri)?.use{it.write(image.bytes)}?:throw IOException("相册不可写")
            resolver.update(uri,ContentValues().apply{put(MediaStore.Images.Media.IS_PENDING,0)},null,null)
            Log.i("ImageSaver","已存入相册：$uri（${image.bytes.size} 字节）")
        }catch(error:Throwable){runCatching{resolver.delete(uri,null,null)};throw error}
    }

}
