/*
 * Prepares a recording work off the main thread. It checks storage for the expected duration and
 * saves the work. It can also download an https accompaniment, convert it to accompaniment.wav and
 * measure its length. PracticeRecording.generation is compared with this job's generation during
 * the copy and before the final save, and any mismatch fails the preparation as cancelled. The
 * outcome, the duration in seconds or a failure, is posted to PracticeRecording.mainHandler inside
 * a RecordingStartJob.
 */
package app.recording

import app.media.DispatchHolder
import app.media.FileStore
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * generation is the preparation number this job belongs to. duration is used for the space check
 * and is returned unchanged when no accompaniment is given.
 */
class AccompanimentDownloader(
    val store: DispatchHolder,
    val duration: Double,
    val candidate: RecordingWork,
    val options: JSONObject,
    val generation: Int,
    val reply: (Result<Double>) -> Unit
) : Runnable {
    override fun run() {
        val result = runCatching {
            var actualDurationSeconds = duration
            // The space check and first save come before any download, so a failure here skips
            // network use.
            store.checkAvailableSpace(duration)
            store.writeWork(candidate)
            // Without an accompaniment URL the candidate is kept as it is.
            val accompanimentText = options.optString("accompanimentUrl")
            if (!accompanimentText.isBlank()) {
                val url = URL(accompanimentText)
                // Only https without user info is accepted. A malformed address makes URL() throw,
                // and runCatching turns that into a failed result.
                require(url.protocol == "https" && url.userInfo == null) { "伴奏地址不正确" }
                val original = store.resolveWorkFile(candidate, "accompaniment-original")
                val connection = (url.openConnection() as HttpURLConnection)
                try {
                    connection.connectTimeout = 20_000
                    connection.readTimeout = 30_000
                    // Only status 200 counts as success.
                    check(connection.responseCode == HttpURLConnection.HTTP_OK) { "伴奏下载失败，请重试或关闭伴奏" }
                    connection.inputStream.use { input ->
                        original.outputStream().use { output ->
                            val buffer = ByteArray(32 * 1024)
                            // total is checked after each read and before writing, so the file
                            // never grows past 150,000,000 bytes.
                            var total = 0L
                            var done = false
                            // Copying stops as soon as a newer preparation has started.
                            while (generation == PracticeRecording.generation) {
                                val count = input.read(buffer)
                                if (count < 0) {
                                    done = true
                                    break
                                }
                                total += count
                                check(total <= 150_000_000L) { "伴奏文件过大" }
                                output.write(buffer, 0, count)
                            }
                            // done is set only at end of stream, so leaving the loop because the
                            // generation changed fails here as cancelled.
                            check(done) { "录制准备已取消" }
                        }
                    }
                } finally {
                    connection.disconnect()
                }
                val output = store.resolveWorkFile(candidate, "accompaniment.wav")
                CurrentAudio.copyFile(original, output, RecordingActiveCheck(generation))
                // The first 44 bytes are the WAV header.
                actualDurationSeconds =
                    (store.resolveWorkFile(candidate, "accompaniment.wav").length() - 44L) / 96000.0
                // Dividing the data size by 96000 gives seconds: 960,044 bytes give 10.0. Zero,
                // negative or more than 3600 seconds is rejected.
                require(actualDurationSeconds>0.0&&actualDurationSeconds <= 3600.0) { "伴奏时长无效" }
                candidate.hasAccompaniment=true
            }
            // The work's owner must still match FileStore.getUserId() and no newer preparation may
            // have started before the second save records hasAccompaniment.
            check(candidate.owner==FileStore.getUserId()&&generation==PracticeRecording.generation){"录制准备已取消"}
            store.writeWork(candidate)
            actualDurationSeconds
        }
        // Success is passed as Serializable and failures go through Failures.of; run itself never
        // calls reply.
        PracticeRecording.mainHandler.post(RecordingStartJob(result.fold({ it as java.io.Serializable }, { Failures.of(it) }), generation, reply, store, candidate))
    }
}
