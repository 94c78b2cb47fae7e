// Stands in for the app's API server, which can't be had here: accounts, the catalogue of
// stubs/server/catalogue.json, per-user likes and heard marks, track URLs and the media and covers
// they point at, all kept in memory. Paths and bodies follow network/StrategyService.kt and the
// app's model classes, which (de)serialize every body.
package br.com.evbevio.server

import br.com.evbevio.model.Album
import br.com.evbevio.model.AlbumDetailCollection
import br.com.evbevio.model.AlbumsByTeacher
import br.com.evbevio.model.AlbumsCollection
import br.com.evbevio.model.AlbumsFavorited
import br.com.evbevio.model.Data
import br.com.evbevio.model.Meta
import br.com.evbevio.model.SearchCollectionAlbums
import br.com.evbevio.model.SearchCollectionShelves
import br.com.evbevio.model.SearchCollectionTeachers
import br.com.evbevio.model.SearchCollectionTracks
import br.com.evbevio.model.SearchResultShelves
import br.com.evbevio.model.Section
import br.com.evbevio.model.Shelf
import br.com.evbevio.model.ShelfData
import br.com.evbevio.model.Teacher
import br.com.evbevio.model.Track
import br.com.evbevio.model.TrackUrl
import br.com.evbevio.model.TrackUrlResponse
import br.com.evbevio.model.TracksCollection
import br.com.evbevio.model.UserDataDetail
import br.com.evbevio.model.UserDataResponse
import br.com.evbevio.model.request.FavoritesLikeRequest
import br.com.evbevio.model.request.LoginRequest
import br.com.evbevio.model.request.ResetRequest
import br.com.evbevio.model.request.SignUpRequest
import br.com.evbevio.model.request.TrackHeardRequest
import br.com.evbevio.model.request.TrackUrlRequest
import br.com.evbevio.model.request.UserData
import br.com.evbevio.model.request.UserErrorResponse
import br.com.evbevio.model.request.UserResponse
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import br.com.evbevio.model.request.Data as TakenFlags

/**
 * `ApiServer().start()` serves on 127.0.0.1 at a free port (or [start]'s port) until [stop];
 * [url] is the base URL to give the app's Retrofit client.
 */
class ApiServer(catalogueFile: File = File("stubs/server/catalogue.json")) {

    private val catalogue: Catalogue = catalogueFile.reader(Charsets.UTF_8).use { Gson().fromJson(it, Catalogue::class.java) }
    private val teachers = catalogue.teachers.associateBy { it.id }
    private val published = catalogue.albums.filter { it.published_at != null }

    private val gson: Gson = GsonBuilder().setExclusionStrategies(DeviceOnly).create()
    private val random = SecureRandom()
    private val lock = Any()
    private val users = ArrayList<User>()
    private val sessions = HashMap<String, User>()

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Base URL, e.g. http://127.0.0.1:PORT/ (empty until started). */
    var url: String = ""
        private set

    fun start(port: Int = 0): ApiServer {
        val pool = Executors.newFixedThreadPool(4) { Thread(it, "api-server").apply { isDaemon = true } }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.executor = pool
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        executor = pool
        url = "http://127.0.0.1:${http.address.port}/"
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    // ---- HTTP plumbing ----

    private class Req(val user: User?, val query: Map<String, String>, val body: ByteArray, val args: List<String>)

    private class Reply(val status: Int, val body: ByteArray, val type: String)

    private class Failure(val status: Int, message: String) : Exception(message)

    private class Route(val method: String, path: String, val handle: (Req) -> Reply) {
        val pattern = Regex(path)
    }

    private val routes = listOf(
        Route("POST", "/register") { register(it) },
        Route("POST", "/login") { login(it) },
        Route("POST", "/reset") { reset(it) },
        Route("GET", "/student/me") { studentMe(it) },
        Route("GET", "/api/home") { home(it) },
        Route("GET", "/api/shelves/published/albums") { searchShelves(it) },
        Route("GET", "/api/shelves/(\\d+)") { shelf(it) },
        Route("GET", "/api/albums/favorited") { favorited(it) },
        Route("GET", "/api/albums/published") { searchAlbums(it) },
        Route("GET", "/api/albums/published/(\\d+)") { albumDetail(it) },
        Route("GET", "/api/albums/published/teacher/(\\d+)") { albumsOfTeacher(it) },
        Route("GET", "/api/tracks") { tracksOfAlbum(it) },
        Route("GET", "/api/tracks/published") { searchTracks(it) },
        Route("GET", "/api/teachers") { searchTeachers(it) },
        Route("POST", "/api/favorites/(like|dislike)") { favorite(it) },
        Route("POST", "/api/tracks/heard") { heard(it) },
        Route("POST", "/api/tracks/url") { trackUrl(it) },
        Route("GET", "/audios/track-(\\d+)\\.wav") { audio(it) },
        Route("GET", "/images/album-(\\d+)\\.png") { cover(it) }
    )

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.rawPath.let { if (it.length > 1) it.trimEnd('/') else it }
            val body = exchange.requestBody.readBytes()
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            val token = exchange.requestHeaders.getFirst("Authorization")
                ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
            synchronized(lock) {
                val user = token?.let { sessions[it] }
                val hits = routes.mapNotNull { route -> route.pattern.matchEntire(path)?.let { route to it } }
                val hit = hits.firstOrNull { it.first.method == exchange.requestMethod }
                when {
                    (path.startsWith("/api/") || path.startsWith("/student/")) && user == null ->
                        error(401, "Sessão inválida ou expirada")
                    hits.isEmpty() -> error(404, "Recurso não encontrado")
                    hit == null -> error(405, "Método não permitido")
                    else -> hit.first.handle(Req(user, query, body, hit.second.groupValues.drop(1)))
                }
            }
        } catch (e: Failure) {
            error(e.status, e.message ?: "")
        } catch (e: Exception) {
            when (e) {
                is JsonParseException, is NullPointerException, is IllegalArgumentException -> error(400, "Requisição inválida")
                else -> error(500, "Erro interno: ${e.javaClass.simpleName}")
            }
        }
        exchange.responseHeaders.set("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
        exchange.close()
    }

    private fun json(status: Int, body: Any) = Reply(status, gson.toJson(body).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

    private fun ok(body: Any) = json(200, body)

    private fun error(status: Int, message: String) = json(status, mapOf("error" to message))

    private fun <T> Req.read(type: Class<T>): T = gson.fromJson(String(body, Charsets.UTF_8), type)
        ?: throw JsonParseException("corpo vazio")

    private fun Req.account(): User = user!!

    // ---- accounts ----

    private class User(
        val id: String, val fullName: String, val email: String, val mobile: String, val cpf: String,
        val salt: ByteArray, val hash: ByteArray
    ) {
        /** (album id, track id) pairs the user liked / marked heard. */
        val likes = LinkedHashSet<Pair<Int, Int>>()
        val heard = HashSet<Pair<Int, Int>>()
    }

    private fun hash(salt: ByteArray, password: String): ByteArray =
        MessageDigest.getInstance("SHA-256").run { update(salt); digest(password.toByteArray(Charsets.UTF_8)) }

    private fun newToken(user: User): String {
        val token = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        sessions[token] = user
        return token
    }

    private fun digits(s: String?) = s.orEmpty().filter { it.isDigit() }

    private fun userByEmail(email: String?) = users.firstOrNull { it.email.equals(email?.trim(), ignoreCase = true) }

    private fun register(r: Req): Reply {
        val req = try { r.read(SignUpRequest::class.java) } catch (e: JsonParseException) { null }
        val email = req?.email?.trim().orEmpty()
        val password = req?.password.orEmpty()
        val name = req?.full_name?.trim().orEmpty()
        val mobile = digits(req?.mobile)
        val cpf = digits(req?.cpf)
        if (!email.contains('@') || password.isEmpty() || name.isEmpty() || mobile.isEmpty()) {
            return json(400, UserErrorResponse(TakenFlags(cpf = false, email = false, mobile = false)))
        }
        val taken = TakenFlags(
            cpf = cpf.isNotEmpty() && users.any { it.cpf == cpf },
            email = userByEmail(email) != null,
            mobile = users.any { it.mobile == mobile }
        )
        if (taken.cpf || taken.email || taken.mobile) return json(409, UserErrorResponse(taken))
        val salt = ByteArray(16).also { random.nextBytes(it) }
        val user = User((users.size + 1).toString(), name, email, mobile, cpf, salt, hash(salt, password))
        users += user
        return ok(UserResponse(UserData(user.id, newToken(user))))
    }

    private fun login(r: Req): Reply {
        val req = r.read(LoginRequest::class.java)
        val user = userByEmail(req.email) ?: throw Failure(404, "E-mail não encontrado")
        if (!MessageDigest.isEqual(user.hash, hash(user.salt, (req.password as String?).orEmpty()))) {
            throw Failure(403, "Senha incorreta")
        }
        return ok(UserResponse(UserData(user.id, newToken(user))))
    }

    /** There is no mail here to send a reset link with: only the account is checked. */
    private fun reset(r: Req): Reply {
        val user = userByEmail(r.read(ResetRequest::class.java).email) ?: throw Failure(404, "E-mail não encontrado")
        return ok(UserResponse(UserData(user.id, "")))
    }

    private fun studentMe(r: Req): Reply = r.account().let {
        ok(UserDataResponse(UserDataDetail(it.id, it.fullName, it.email, it.mobile, it.cpf.ifEmpty { null }, true)))
    }

    // ---- catalogue ----

    private class CatTrack(val id: Int, val title: String, val description: String?, val duration: Long, val playable: Boolean, val teachers: List<Int>?)
    private class CatSection(val id: Int, val title: String?, val description: String?, val tracks: List<CatTrack>?)
    private class CatAlbum(
        val id: Int, val title: String, val description: String?, val created_at: String?, val published_at: String?,
        val updated_at: String?, val sections: List<CatSection>?
    ) {
        fun tracks() = sections.orEmpty().flatMap { s -> s.tracks.orEmpty().map { s to it } }
    }
    private class CatShelf(val id: Int, val title: String, val created_at: String, val albums: List<Int>?)
    private class Catalogue(val teachers: List<Teacher>, val shelves: List<CatShelf>, val albums: List<CatAlbum>)

    /** The app's own flags of a download on the device are not the server's to send; neither is an empty error. */
    private object DeviceOnly : ExclusionStrategy {
        private val skipped = mapOf(
            Track::class.java to setOf("selected", "dowloaded", "dowloadedInProgress", "percentDownloaded"),
            Album::class.java to setOf("downloaded")
        )

        override fun shouldSkipField(f: FieldAttributes) =
            skipped[f.declaringClass]?.contains(f.name) == true ||
                (f.name == "error" && f.declaringClass.name.startsWith("br.com.evbevio.model."))

        override fun shouldSkipClass(clazz: Class<*>) = false
    }

    private fun teachersOf(t: CatTrack) = t.teachers.orEmpty().mapNotNull { teachers[it] }

    private fun teachersOf(a: CatAlbum) = a.tracks().flatMap { teachersOf(it.second) }.distinctBy { it.id }

    private fun shelfAlbums(s: CatShelf) = s.albums.orEmpty().mapNotNull { id -> published.firstOrNull { it.id == id } }

    private fun publishedAlbum(id: Int) = published.firstOrNull { it.id == id } ?: throw Failure(404, "Álbum não encontrado")

    private fun media(t: CatTrack) = "audios/track-${t.id}.wav"

    /** media names the file (the app keys its downloads by it); media_url stays empty, the URL comes from api/tracks/url. */
    private fun track(a: CatAlbum, s: CatSection, t: CatTrack, u: User, withAlbum: Boolean) = Track(
        id = t.id, title = t.title, duration = t.duration, media = media(t), description = t.description,
        teachers = teachersOf(t), albums = if (withAlbum) listOf(album(a, u)) else null, media_url = "",
        playable = t.playable, favorite = (a.id to t.id) in u.likes, heard = (a.id to t.id) in u.heard, sectionId = s.id
    )

    /** An album as lists show it, or with its sections and tracks for the detail. */
    private fun album(a: CatAlbum, u: User, detail: Boolean = false): Album {
        val sections = if (!detail) null else a.sections.orEmpty().mapTo(ArrayList()) { s ->
            Section(s.id, s.title, s.description, s.tracks.orEmpty().mapTo(ArrayList()) { track(a, s, it, u, false) })
        }
        return Album(
            a.id, a.created_at, a.description, "${url}images/album-${a.id}.png", true, a.published_at,
            ArrayList(teachersOf(a)), a.title, sections?.flatMapTo(ArrayList()) { it.tracks.orEmpty() }, a.updated_at,
            sections, liked = u.likes.any { it.first == a.id }, downloaded = false
        )
    }

    private fun meta(total: Int, page: Int = 1, perPage: Int = total) = Meta(page, perPage, total, "asc", "id")

    /**
     * Filters of the form (title[icontains]:'q', description[icontains]:'q'): any of them may match.
     * Inside the quotes a backslash escapes the next character (\' and \\).
     */
    private fun <T> search(r: Req, items: List<T>, fields: Map<String, (T) -> String?>): Pair<List<T>, Meta> {
        val filters = r.query["search"]?.let { s ->
            Regex("""(\w+)\[icontains]:'((?:[^'\\]|\\.)*)'""").findAll(s)
                .map { (fields[it.groupValues[1]] ?: throw Failure(400, "Campo de busca desconhecido: ${it.groupValues[1]}")) to
                    it.groupValues[2].replace(Regex("""\\(.)"""), "$1").lowercase(Locale.ROOT) }
                .toList().ifEmpty { throw Failure(400, "Busca inválida") }
        }
        val found = if (filters == null) items else items.filter { item ->
            filters.any { (field, term) -> field(item)?.lowercase(Locale.ROOT)?.contains(term) == true }
        }
        val page = r.query["page"]?.toInt() ?: 1
        val perPage = r.query["per_page"]?.toInt() ?: 10
        if (page < 1 || perPage < 1) throw Failure(400, "Paginação inválida")
        val skip = minOf((page - 1).toLong() * perPage, found.size.toLong()).toInt()
        return found.drop(skip).take(perPage) to meta(found.size, page, perPage)
    }

    private fun home(r: Req) = ok(AlbumsCollection(catalogue.shelves.map { s ->
        Data(shelfAlbums(s).map { album(it, r.account()) }, s.created_at, s.id, s.title)
    }, "", meta(catalogue.shelves.size)))

    private fun shelf(r: Req): Reply {
        val s = catalogue.shelves.firstOrNull { it.id == r.args[0].toInt() } ?: throw Failure(404, "Estante não encontrada")
        val albums = shelfAlbums(s).map { album(it, r.account()) }
        return ok(Shelf(ShelfData(s.id, s.created_at, s.title, albums, "", meta(albums.size))))
    }

    private fun searchShelves(r: Req): Reply {
        val (page, meta) = search(r, catalogue.shelves.filter { shelfAlbums(it).isNotEmpty() }, mapOf("title" to { s: CatShelf -> s.title }))
        return ok(SearchCollectionShelves(page.map { SearchResultShelves(it.created_at, it.id, it.title) }, "", meta))
    }

    private fun searchAlbums(r: Req): Reply {
        val (page, meta) = search(r, published, mapOf("title" to { a: CatAlbum -> a.title }, "description" to { a: CatAlbum -> a.description }))
        return ok(SearchCollectionAlbums(page.map { album(it, r.account()) }, "", meta))
    }

    private fun searchTracks(r: Req): Reply {
        val all = published.flatMap { a -> a.tracks().map { (s, t) -> Triple(a, s, t) } }
        val (page, meta) = search(r, all, mapOf("title" to { e: Triple<CatAlbum, CatSection, CatTrack> -> e.third.title },
            "description" to { e: Triple<CatAlbum, CatSection, CatTrack> -> e.third.description }))
        return ok(SearchCollectionTracks(page.map { (a, s, t) -> track(a, s, t, r.account(), true) }, "", meta))
    }

    private fun searchTeachers(r: Req): Reply {
        val active = catalogue.teachers.filter { t -> published.any { a -> teachersOf(a).any { it.id == t.id } } }
        val (page, meta) = search(r, active, mapOf("name" to { t: Teacher -> t.name }))
        return ok(SearchCollectionTeachers(page, "", meta))
    }

    private fun albumsOfTeacher(r: Req): Reply {
        val id = r.args[0].toInt()
        if (id !in teachers) throw Failure(404, "Professor não encontrado")
        val albums = published.filter { a -> teachersOf(a).any { it.id == id } }.map { album(it, r.account()) }
        return ok(AlbumsByTeacher(albums, "", meta(albums.size)))
    }

    private fun albumDetail(r: Req) = ok(AlbumDetailCollection(album(publishedAlbum(r.args[0].toInt()), r.account(), true), "", meta(1)))

    private fun tracksOfAlbum(r: Req): Reply {
        val id = r.query["album_id"]?.toInt() ?: throw Failure(400, "album_id é obrigatório")
        val album = album(publishedAlbum(id), r.account(), true)
        return ok(TracksCollection(album.tracks.orEmpty(), "", album.sections!!, meta(album.tracks.orEmpty().size)))
    }

    private fun favorited(r: Req): Reply {
        val albums = published.filter { a -> r.account().likes.any { it.first == a.id } }.mapTo(ArrayList()) { album(it, r.account()) }
        return ok(AlbumsFavorited(albums, meta(albums.size)))
    }

    // ---- per user ----

    /** The published track [trackId], in album [albumId] when one is given. */
    private fun find(albumId: Int?, trackId: Int?): Triple<CatAlbum, CatSection, CatTrack> {
        if (trackId == null) throw Failure(400, "track_id é obrigatório")
        return published.filter { albumId == null || it.id == albumId }
            .flatMap { a -> a.tracks().map { (s, t) -> Triple(a, s, t) } }
            .firstOrNull { it.third.id == trackId } ?: throw Failure(404, "Aula não encontrada")
    }

    private fun favorite(r: Req): Reply {
        val req = r.read(FavoritesLikeRequest::class.java)
        val (a, _, t) = find(req.album_id, req.trackId)
        req.favorite = r.args[0] == "like"
        if (req.favorite) r.account().likes += a.id to t.id else r.account().likes -= a.id to t.id
        return ok(mapOf("data" to req))
    }

    private fun heard(r: Req): Reply {
        val req = r.read(TrackHeardRequest::class.java)
        val (a, _, t) = find(req.album_id, req.trackId)
        if (req.heard) r.account().heard += a.id to t.id else r.account().heard -= a.id to t.id
        return ok(mapOf("data" to req))
    }

    private fun trackUrl(r: Req): Reply {
        val req = r.read(TrackUrlRequest::class.java)
        val t = find(req.album_id, req.trackId).third
        if (!t.playable) throw Failure(403, "Aula disponível só para assinantes")
        return ok(TrackUrlResponse(TrackUrl(url + media(t))))
    }

    // ---- media ----

    private fun audio(r: Req): Reply {
        val id = r.args[0].toInt()
        val t = published.flatMap { it.tracks() }.map { it.second }.firstOrNull { it.id == id && it.playable }
            ?: throw Failure(404, "Áudio não encontrado")
        return Reply(200, Media.wav(t.id), "audio/wav")
    }

    private fun cover(r: Req) = Reply(200, Media.png(publishedAlbum(r.args[0].toInt()).id), "image/png")
}
