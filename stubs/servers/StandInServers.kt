// Stand-ins for the two servers the app talks to and that can't be had here: its own backend and
// Instagram's public web JSON. One small program with its own minimal HTTP/1.1 server on loopback
// (the JDK's HTTP server refuses the raw JSON that the app puts in its query strings), serving from
// data.json beside it. See README.
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

class StandInServers(dataFile: File = File("stubs/servers/data.json"), backendPort: Int = 8090, igPort: Int = 80) {
    private val gson = Gson()
    private val data = gson.fromJson(dataFile.readText(), JsonObject::class.java)
    private val config = data.getAsJsonObject("backend")
    private val accounts = data.getAsJsonObject("instagram").getAsJsonArray("accounts").map { it.asJsonObject }
    private val pageSize = data.getAsJsonObject("instagram")["page_size"].asInt
    private val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest("view000-shared-secret".toByteArray()).copyOf(16), "AES")

    private class Order(val id: Long, val device: String, val kind: String, val url: String, val target: Int, val shortcode: String) {
        var count = 0
    }

    private class Device(val likes: Double, val followers: Double) {
        val balance = mutableMapOf("likes" to likes, "followers" to followers)
        var lastPhotoAt = 0L
        var bannedUntil = 0L
        var likedOrder: Order? = null
    }

    private val devices = HashMap<String, Device>()
    private val orders = ArrayList<Order>()
    private val creditedTokens = HashSet<String>()
    private var nextOrderId = 1L
    private var nextDataPhoto = 0

    private class Request(val path: String, val rawQuery: String?, val body: String)

    init {
        serve(backendPort) { backendCall(it) }
    }
    private val instagram = serve(igPort) { instagramCall(it) }

    // One connection at a time: the request line, the headers, the body; the answer closes it.
    private fun serve(port: Int, handler: (Request) -> Pair<Int, ByteArray>): ServerSocket {
        val server = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
        Thread {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                socket.use {
                    val input = it.getInputStream().bufferedReader(Charsets.ISO_8859_1)
                    val target = input.readLine()?.split(" ")?.getOrNull(1) ?: return@use
                    var length = 0
                    while (true) {
                        val header = input.readLine()
                        if (header.isNullOrEmpty()) break
                        if (header.lowercase().startsWith("content-length:")) length = header.substringAfter(':').trim().toInt()
                    }
                    val body = CharArray(length).also { chars -> var read = 0; while (read < length) read += input.read(chars, read, length - read) }
                    val uri = URI(target.replace("{", "%7B").replace("}", "%7D").replace("\"", "%22"))
                    val (status, answer) = try {
                        synchronized(this) { handler(Request(uri.path, uri.rawQuery, String(body))) }
                    } catch (e: Exception) {
                        500 to e.toString().toByteArray()
                    }
                    it.getOutputStream().write("HTTP/1.1 $status X\r\nContent-Length: ${answer.size}\r\nConnection: close\r\n\r\n".toByteArray() + answer)
                }
            }
        }.apply { isDaemon = true }.start()
        return server
    }

    // Backend: form fields p23 (the parameters' JSON, encrypted) and p1 (device id); the answer is
    // encrypted JSON.
    private fun backendCall(request: Request): Pair<Int, ByteArray> {
        val form = query(request.body)
        val params = gson.fromJson(decrypt(form.getValue("p23")), Map::class.java)
        val deviceId = params["p1"].toString()
        val device = devices.getOrPut(deviceId) {
            Device(config["balance"].asJsonObject["likes"].asDouble, config["balance"].asJsonObject["followers"].asDouble)
        }
        val method = request.path.trimEnd('/').substringAfterLast('/')
        val result: Map<String, Any?> = when (method) {
            "01" -> mapOf("show_rate_review" to config["show_rate_review"].asInt)
            "02" -> mapOf("balance" to device.balance, "moderator" to config["moderators"].asJsonArray.any { it.asString == deviceId })
            "03" -> order(deviceId, device, "likes", params)
            "04" -> order(deviceId, device, "followers", params)
            "05" -> photo(deviceId, device)
            "09" -> orders("likes", deviceId)
            "10" -> orders("followers", deviceId)
            "11", "12" -> {
                orders.removeIf { it.device == deviceId && it.id.toString() == params["p10"].toString() }
                mapOf("status" to "ok")
            }
            "13" -> credit(device, params["p20"].toString(), params["p21"].toString())
            else -> return 404 to "unknown method".toByteArray()
        }
        return 200 to encrypt(gson.toJson(result)).toByteArray()
    }

    private fun order(deviceId: String, device: Device, kind: String, params: Map<*, *>): Map<String, Any?> {
        val amount = params["p6"].toString().toInt()
        if (device.balance.getValue(kind) < amount) return mapOf("error" to "not enough $kind")
        device.balance[kind] = device.balance.getValue(kind) - amount
        orders.add(Order(nextOrderId++, deviceId, kind, params["p17"].toString(), amount, params["p19"].toString()))
        return mapOf("balance" to device.balance, "order_added" to amount)
    }

    // The photo liked since the last call is counted, to its order and to the liker's balance.
    private fun photo(deviceId: String, device: Device): Map<String, Any?> {
        val now = System.currentTimeMillis()
        if (now < device.bannedUntil || now - device.lastPhotoAt < config["photo_interval_ms"].asLong) {
            if (now >= device.bannedUntil) device.bannedUntil = now + config["ban_ms"].asLong
            return mapOf("error" to "Too many requests: wait", "sleep_time" to device.bannedUntil.toString())
        }
        device.lastPhotoAt = now
        device.likedOrder?.let {
            it.count++
            device.balance["likes"] = device.balance.getValue("likes") + 1
        }
        val order = orders.firstOrNull { it.kind == "likes" && it.device != deviceId && it.count < it.target }
        device.likedOrder = order
        if (order != null) return mapOf("url" to order.url, "link" to "${igBase()}p/${order.shortcode}/")
        val posts = accounts.filter { !it["is_private"].asBoolean }.flatMap { a -> a.getAsJsonArray("posts").map { it.asJsonObject } }
        val post = posts[nextDataPhoto++ % posts.size]
        return mapOf("url" to picture(post["shortcode"].asString), "link" to "${igBase()}p/${post["shortcode"].asString}/")
    }

    private fun orders(kind: String, deviceId: String): Map<String, Any?> {
        val own = orders.filter { it.kind == kind && it.device == deviceId }
            .map { mapOf("id" to it.id, "url" to it.url, "count" to it.count, "target" to it.target) }
        return mapOf(
            "current" to own.filter { (it["count"] as Int) < (it["target"] as Int) },
            "compleate" to own.filter { (it["count"] as Int) >= (it["target"] as Int) }
        )
    }

    private fun credit(device: Device, sku: String, token: String): Map<String, Any?> {
        val amount = config.getAsJsonObject("products")[sku]?.asInt ?: return mapOf("error" to "unknown product")
        val kind = sku.substringBefore('_')
        if (!creditedTokens.add(token)) return mapOf("error" to "already_credited", "balance" to device.balance[kind])
        device.balance[kind] = device.balance.getValue(kind) + amount
        return mapOf("status" to "ok", "balance" to device.balance[kind])
    }

    // Instagram: profile and post pages (?__a=1), the timeline and likers queries, and pictures.
    private fun instagramCall(request: Request): Pair<Int, ByteArray> {
        val path = request.path.trim('/').split('/')
        val params = query(request.rawQuery ?: "")
        val result: Any? = when {
            path[0] == "pic" -> return 200 to png(path[1])
            path[0] == "graphql" -> {
                val variables = gson.fromJson(params["variables"], Map::class.java)
                // The query is chosen by the literal query_hash values "timeline" and "likers",
                // unlike Instagram, whose query_hash is a hex hash of a stored query. Any other
                // value gives 404.
                when (params["query_hash"]) {
                    "timeline" -> timeline(variables)
                    "likers" -> likers(variables["shortcode"].toString())
                    else -> null
                }
            }
            path[0] == "p" && path.size == 2 -> post(path[1])?.let { mapOf("graphql" to mapOf("shortcode_media" to it)) }
            // Profile and post paths answer with JSON whatever the query string holds, so a
            // request without __a=1 still gets JSON, unlike Instagram, which serves an HTML page
            // then. The user object carries only id, username, profile_pic_url and is_private.
            path.size == 1 -> accounts.firstOrNull { it["username"].asString == path[0] }
                ?.let { mapOf("graphql" to mapOf("user" to user(it))) }
            else -> null
        }
        return if (result == null) 404 to "Page not found".toByteArray() else 200 to gson.toJson(result).toByteArray()
    }

    private fun user(account: JsonObject) = mapOf(
        "id" to account["id"].asString, "username" to account["username"].asString,
        "profile_pic_url" to picture(account["username"].asString), "is_private" to account["is_private"].asBoolean
    )

    private fun post(shortcode: String): Map<String, Any>? {
        val owner = accounts.firstOrNull { a -> a.getAsJsonArray("posts").any { it.asJsonObject["shortcode"].asString == shortcode } }
            ?: return null
        val post = owner.getAsJsonArray("posts").first { it.asJsonObject["shortcode"].asString == shortcode }.asJsonObject
        return mapOf(
            "id" to post["id"].asString, "shortcode" to shortcode, "display_url" to picture(shortcode),
            "edge_media_preview_like" to mapOf("count" to post.getAsJsonArray("likers").size()), "owner" to user(owner)
        )
    }

    private fun timeline(variables: Map<*, *>): Any? {
        val account = accounts.firstOrNull { it["id"].asString == variables["id"].toString() } ?: return null
        val posts = account.getAsJsonArray("posts").map { post(it.asJsonObject["shortcode"].asString)!! }
        val from = variables["after"].toString().toIntOrNull() ?: 0
        // Paging is by plain list index, unlike Instagram's opaque cursor: end_cursor is the index
        // after the last edge sent, and "after" is read back as that number. A page is also capped
        // at page_size from data.json. Example with 7 posts, page_size 3, first 12 and after "3":
        // to = min(7, 3+3) = 6, so has_next_page is true and end_cursor is "6".
        val to = minOf(posts.size, from + minOf(pageSize, (variables["first"] as Double).toInt()))
        return mapOf("data" to mapOf("user" to mapOf("edge_owner_to_timeline_media" to mapOf(
            "page_info" to mapOf("has_next_page" to (to < posts.size), "end_cursor" to to.toString()),
            "edges" to posts.subList(from, to).map { mapOf("node" to it) }
        ))))
    }

    private fun likers(shortcode: String): Any? {
        val post = accounts.flatMap { a -> a.getAsJsonArray("posts").map { it.asJsonObject } }
            .firstOrNull { it["shortcode"].asString == shortcode } ?: return null
        val users = post.getAsJsonArray("likers").mapNotNull { name -> accounts.firstOrNull { it["username"].asString == name.asString } }
        // All likers come in one answer with no page_info or count, unlike Instagram, which pages
        // edge_liked_by.
        return mapOf("data" to mapOf("shortcode_media" to mapOf("edge_liked_by" to mapOf(
            "edges" to users.map { mapOf("node" to user(it)) }
        ))))
    }

    private fun igBase() = "http://127.0.0.1${if (instagram.localPort == 80) "" else ":" + instagram.localPort}/"

    private fun picture(name: String) = "${igBase()}pic/$name.png"

    // A plain picture whose colour comes from its name.
    private fun png(name: String): ByteArray {
        // One 64 by 64 square in a single colour stands for every profile picture and post, unlike
        // Instagram, which serves the uploaded image. The colour is the low 24 bits of the name's
        // String.hashCode, so the same name always gets the same colour.
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color(name.hashCode() and 0xFFFFFF)
        graphics.fillRect(0, 0, 64, 64)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun query(text: String): Map<String, String> = text.split('&').filter { it.contains('=') }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun encrypt(text: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(text.toByteArray()))
    }

    private fun decrypt(text: String): String {
        val bytes = Base64.getDecoder().decode(text)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes, 0, 16))
        return String(cipher.doFinal(bytes, 16, bytes.size - 16))
    }
}

fun main() {
    StandInServers()
    println("Backend stand-in on http://127.0.0.1:8090/, Instagram stand-in on http://127.0.0.1/")
}
