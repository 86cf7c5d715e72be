package app.talnoto.testing

import app.talnoto.core.model.VideoItem
import app.talnoto.os.AppGraph
import app.talnoto.stubs.Mp4File
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Writes the video folder of the video feature tests and scans it: the movies and the series of
 * stubs/tmdb.json (the first movie and the episodes are copies of the decodable clip.mp4, 70 s)
 * and one phone recording, which the library lists under "other".
 */
fun StubbedApp.scanVideos(folder: File): AppGraph {
    fun clip(path: String) = File(folder, path).apply {
        parentFile.mkdirs()
        writeBytes(StubbedApp::class.java.getResource("/clip.mp4")!!.readBytes())
    }
    clip("Movies/Il guardiano del faro (2014).mp4")
    Mp4File.write(File(folder, "Movies/Lune di carta (2009).mp4"), durationMs = 5_000)
    listOf("S01E01", "S01E02", "S02E01").forEach { clip("TV Shows/La valle quieta/La valle quieta $it.mp4") }
    Mp4File.write(File(folder, "DCIM/Camera/VID_20240101_120000.mp4"), durationMs = 3_000)
    val graph = app.graph
    runBlocking { graph.scanner.scan() }
    return graph
}

fun AppGraph.movie(title: String): VideoItem = runBlocking { videos.movies.first().single { it.title == title } }
