/*
 * Helpers for building the path of a downloaded track under the app's external podcasts directory,
 * and for reading, writing and deleting a file at a given path.
 */
package br.com.evbevio.util

import android.os.Environment
import br.com.evbevio.application.MainApplication
import com.google.common.io.ByteSink
import com.google.common.io.Files
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream

fun getPathToTrack(media: String, albumId: String): String {

    // The album id and media name are joined with no separator, so albumId "7" and media "x.mp3"
    // give ".../7x.mp3".
    return "${MainApplication.application.getExternalFilesDir(Environment.DIRECTORY_PODCASTS)}" +
            "/$albumId$media"
}

@Throws(Exception::class)
fun readFile(filePath: String): ByteArray {
    val file = File(filePath)
    val bytes = file.readBytes()
    val buf = BufferedInputStream(FileInputStream(file))
    buf.read(bytes, 0, bytes.size)
    buf.close()
    return bytes
}

@Throws(java.lang.Exception::class)
fun saveFileDisk(fileData: ByteArray, path: String){
    // Guava's byte sink opened without write modes replaces any existing file contents.
    val sink: ByteSink = Files.asByteSink(File(path))
    sink.write(fileData)
}

@Throws(Exception::class)
fun deleteFile(path: String) {
    val file = File(path)
    // A file that does not exist is skipped without raising an error.
    if (file.exists()) {
        file.delete()
    }
}
