package app.core

import android.content.ClipData
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.AtomicFile
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.mlkit.common.model.CustomRemoteModel
import com.google.mlkit.common.model.RemoteModel
import dk.galbemex.TextMessage
import dk.galbemex.User
import dk.galbemex.data.FeedbackManager
import dk.galbemex.data.KeyIdentity
import app.access.NodeBridge
import app.access.NodeInfo
import app.async.CompletionSource
import app.async.ResultListener
import app.async.TaskHandle
import app.compat.ContentCompat
import app.content.ContentBuilder
import app.content.ContentData
import app.content.ContentView
import app.crypto.CurveKeyPair
import app.crypto.KeyPairFactory
import app.di.InstanceHolder
import app.emoji.EditTextWatcher
import app.emoji.TextViewBinding
import app.emoji.TrackingEditableFactory
import app.emojiedit.EditTextBinding
import app.encodeerror.EncodeFailure
import app.flow.FlowSink
import app.flowimpl.GuardedSink
import app.inject.InstanceSource
import app.json.EncoderConfig
import app.json.JsonEventWriter
import app.listeners.FeedbackTicketHolder
import app.listeners.ResultCallback
import app.menu.MenuCallback
import app.menu.MenuModel
import app.menu.PendingCall
import app.messaging.ServerSession
import app.messaging.StreamNotifier
import app.mlcommon.DownloadError
import app.mlcommon.DownloadPhase
import app.mlcommon.LogTags
import app.mlcommon.TaskResults
import app.mlerror.ModelFailure
import app.mlsupport.ActivationPayload
import app.mlsupport.ActivationStats
import app.mlsupport.ActivationTrace
import app.mlsupport.CompactMap
import app.mlsupport.ConfigEvent
import app.mlsupport.ConfigStore
import app.mlsupport.EventRecord
import app.mlsupport.InstallationIdStore
import app.mlsupport.MlEventLogger
import app.mlsupport.PermissionSource
import app.mlsupport.PosixPermissionAttribute
import app.mlsupport.StoreSpec
import app.mlsupport.TempFileFactory
import app.payload.BatchedRequest
import app.payload.ServerReply
import app.tasks.RequestParts
import app.tasks2.TaskRunnable
import app.timing.TickSource
import app.transport.HttpOutcome
import app.transport.UploadBackend
import app.util.ClockSource
import app.util.TaggedLogger
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets
import java.nio.file.attribute.FileAttribute
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.util.Arrays
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlin.coroutines.coroutineContext

/**
 * A tagged holder. kind selects which interface methods apply, and each of those methods casts
 * payload to the type that kind stores. Calling one for another kind throws ClassCastException.
 */
class DispatchHolder : MenuCallback, ContentBuilder, ContentView, PermissionSource, FeedbackManager.RepliesCallback,
    InstanceSource, ResultListener<Void?> {

    @JvmField
    val kind: Int

    @JvmField
    var payload: Any? = null

    constructor(kind: Int, payload: Any?) {
        this.kind = kind
        this.payload = payload
    }

    /**
     * This constructor leaves the payload null.
     */
    constructor(kind: Int, attached: Boolean) {
        this.kind = kind
    }

    constructor(context: Context) {
        this.kind = 16
        val logger = MlEventLogger(
            context,
            com.google.mlkit.common.sdkinternal.m_2(context),
            InstallationIdStore(context, StoreSpec.named("shared-installation-id").build()),
            "shared-installation-id"
        )
        this.payload = logger
    }

    constructor(textView: TextView) {
        this.kind = 25
        this.payload = TextViewBinding(textView)
    }

    constructor(target: EditText) {
        this.kind = 24
        val binding = EditTextBinding()
        binding.editText = target
        val watcher = EditTextWatcher(target)
        binding.watcher = watcher
        target.addTextChangedListener(watcher)
        // The factory is created once and then checked again under the lock. A second EditText
        // reuses the installed instance.
        if (TrackingEditableFactory.instance === null) {
            // The shared factory is created once, checked again under the lock
            synchronized(TrackingEditableFactory.lock) {
                if (TrackingEditableFactory.instance === null)
                {
                    val factory = TrackingEditableFactory()

                    try {
                        // The class is looked up without running its initializer. If it cannot be
                        // found, the watcher class stays unset but the factory is still installed.
                        val watcherClass: Class<*>? = Class.forName("android.text.DynamicLayout\$ChangeWatcher", false, TrackingEditableFactory::class.java.classLoader)
                        TrackingEditableFactory.watcherClass = watcherClass
                    } catch (err: Throwable) {
                    }

                    TrackingEditableFactory.instance = factory
                }
            }
        }

        target.setEditableFactory(TrackingEditableFactory.instance);
        this.payload = binding
    }

    constructor(kind: Int) {
        this.kind = kind
        if (kind == 9) {
            // With access order set to true, iteration runs from least recently accessed to most
            // recently accessed, not in insertion order.
            this.payload = LinkedHashMap<Any?, Any?>(0, 0.75f, true)
        } else {
            this.payload = NodeBridge(this)
        }
    }

    constructor(contentInfo: ContentInfo) {
        this.kind = 2
        this.payload = contentInfo
    }

    constructor(clipData: ClipData, systemContentSource: Int) {
        this.kind = 1
        this.payload = ContentCompat.newBuilder(clipData, systemContentSource)
    }

    @Throws(IOException::class)
    override fun resolveUserCredentials(): FileAttribute<*> {
        if (kind == 13)
        {
            TempFileFactory.userPermissions
            return payload as PosixPermissionAttribute
        }

        // For any kind other than 13, the payload must be the IOException to attach as the cause.
        throw IOException(
            "Could not find user",
            payload as IOException)
    }

    override fun getFlags(): Int {
        return (payload as ContentInfo).flags
    }

    override fun build(): ContentData {
        val contentInfo: ContentInfo = (payload as ContentInfo.Builder).build()
        return ContentData(DispatchHolder(contentInfo))
    }

    override fun getClip(): ClipData? { return (this.payload as ContentInfo).clip }

    override fun onResult(input: Void?) {
        // The payload here is another holder whose payload is the completion source.
        val source = (payload as DispatchHolder).payload as CompletionSource
        source.task.complete()
    }

    override fun getContentInfo(): ContentInfo {
        return payload as ContentInfo
    }

    override fun setLinkUri(linkUri: Uri) {
        ContentCompat.setLinkUri(payload as ContentInfo.Builder, linkUri)
    }

    override fun getSource(): Int {
        return (payload as ContentInfo).source
    }

    override fun get(): Any {
        val holder = payload as InstanceHolder
        val context = holder.instance as Context
        val clock = ClockSource(4)
        val ticks = TickSource(4)
        return RequestParts(context, clock, ticks, 18)
    }

    override fun setFlags(flags: Int) {
        ContentCompat.setFlags(payload as ContentInfo.Builder, flags)
    }

    override fun onItemSelected(menu: MenuModel, item: MenuItem): Boolean {
        val callback = (payload as RequestParts).attachment as ItemClickBridge?
        return callback?.onMenuItemClick(item) ?: false
    }

    @Throws(IOException::class)
    fun send(request: RequestParts): HttpOutcome {
        val backend = payload as UploadBackend

        val url = request.target as URL

        LogTags.tagFor("CctTransportBackend")
        StringBuilder("Making request to: ").append(url)

        val connection: HttpURLConnection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 30_000
        connection.readTimeout = (backend.readTimeout)
        connection.doOutput = (true)
        // Redirects are not followed here. A 301, 302 or 307 is returned with the Location URL so
        // the caller can resend.
        connection.instanceFollowRedirects = (false)
        connection.requestMethod = ("POST")
        connection.setRequestProperty("User-Agent", "datatransport/2.3.3 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")

        val apiKey = request.attachment as String?
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }

        try {
            connection.outputStream.use { os ->
                GZIPOutputStream(os).use { gzipOutputStream ->
                    val encoderRef = backend.encoderRef
                    val body = request.body as BatchedRequest
                    val writer = BufferedWriter(OutputStreamWriter(gzipOutputStream))
                    val config = encoderRef.config as EncoderConfig
                    val eventEncoder = JsonEventWriter(writer, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNulls)
                    eventEncoder.writeValue(body)
                    eventEncoder.finishNesting()
                    eventEncoder.jsonWriter.flush()
                }
            }
        } catch (openError: ConnectException) {
            Log.e("TransportRuntime.".plus("CctTransportBackend"), "Couldn't open connection, returning with 500", openError)
            return HttpOutcome(500, null, 0L)
        } catch (openError: UnknownHostException) {
            Log.e("TransportRuntime.".plus("CctTransportBackend"), "Couldn't open connection, returning with 500", openError)
            return HttpOutcome(500, null, 0L)
        } catch (encodeError: EncodeFailure) {
            Log.e("TransportRuntime.".plus("CctTransportBackend"), "Couldn't encode request, returning with 400", encodeError)
            return HttpOutcome(400, null, 0L)
        } catch (encodeError: IOException) {
            Log.e("TransportRuntime.".plus("CctTransportBackend"), "Couldn't encode request, returning with 400", encodeError)
            return HttpOutcome(400, null, 0L)
        }

        val responseCode = connection.responseCode
        LogTags.tagFor("CctTransportBackend")
        connection.getHeaderField("Content-Type")
        LogTags.tagFor("CctTransportBackend")
        connection.getHeaderField("Content-Encoding")
        LogTags.tagFor("CctTransportBackend")

        // Any status other than a redirect or 200 returns with no redirect URL and a wait of 0.
        // Only a 200 body is parsed for the server's wait time.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                return HttpOutcome(responseCode, null, 0L)
            }
            connection.inputStream.use { inputStream ->
                val gzipped = "gzip" == connection.getHeaderField("Content-Encoding")
                // The reply is unzipped only when the server marks it as gzip, even though gzip
                // was requested.
                val responseStream = if (gzipped) GZIPInputStream(inputStream) else inputStream
                responseStream.use { stream ->
                    val waitMillis = ServerReply.parse(BufferedReader(InputStreamReader(stream))).waitMillis
                    return HttpOutcome(responseCode, null, waitMillis)
                }
            }
        }
        val newUrl = URL(connection.getHeaderField("Location"))
        return HttpOutcome(responseCode, newUrl, 0L)
    }

    fun scheduleUpdate() {
        val session = payload as ServerSession
        session.service.mainHandler.post(TaskRunnable(18, this))
    }

    override fun onMenuClosed(menu: MenuModel) {
    }

    suspend fun collectWith(collector: FlowSink) {
        val safeCollector = GuardedSink(collector, coroutineContext)
        try {
            (payload as androidx.window.layout.c0_2).g(safeCollector)
        } finally {
            // Released in a finally block, so the guard is released even when collection throws or
            // is cancelled.
            safeCollector.release()
        }
    }

    fun notifyChange(streamInfo: ResultCallback, arg: Boolean) {
        // The revision is read when the update is posted, so the notifier carries that value even
        // if the options change before it runs.
        val revision: Int = (payload as ServerSession).options.revision
        (payload as ServerSession).service.mainHandler.post(StreamNotifier(this, streamInfo, arg, revision))
    }

    fun lookupMetadata(viewId: Int): NodeInfo? {
        return null
    }

    override fun onError(errorMessage: String?) {
        (payload as FeedbackTicketHolder).replyContainer.visibility = View.GONE
    }

    override fun onSuccess(replies: List<*>) {
        val replyViewHolder = payload as FeedbackTicketHolder

        // Only the newest reply is shown. An empty list hides the reply area, just as an error
        // does.
        if (replies.isNotEmpty()) {
            val lastReply = replies[replies.size - 1] as FeedbackManager.ReplyItem
            replyViewHolder.replyContainer.setVisibility(View.VISIBLE)
            replyViewHolder.replyContent.setText(lastReply.message)
        } else {
            replyViewHolder.replyContainer.setVisibility(View.GONE)
        }
    }

    fun lookupDefaults(focus: Int): NodeInfo? {
        return null
    }

    /**
     * Loads the identity stored for the session's server, or creates and stores a new one.
     * The stored data is encrypted with a key kept in the Android key store.
     *
     * @return the loaded or created identity
     */
    @Throws(
        IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class,
        KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class,
        UnrecoverableKeyException::class, CertificateException::class, BadPaddingException::class,
        IllegalBlockSizeException::class, NoSuchPaddingException::class
    )
    fun loadOrCreateIdentity(): KeyIdentity {

        val serviceSession = payload as ServerSession
        val context: Context = serviceSession.service;
        val serverHash = serviceSession.serverId

        // The same string, "ttx.e2e." followed by the 64 hex digits of SHA-256 over the server id
        // (72 characters), is both the key store alias and the file name. Each server therefore
        // gets its own key and file.
        var aliasHashBuilder = StringBuilder("ttx.e2e.")
        val md: MessageDigest? = MessageDigest.getInstance("SHA-256")
        val digest = md!!.digest(serverHash.toByteArray(StandardCharsets.UTF_8))
        for (b: Byte in digest!!) {
            // Masking with 0xff turns a negative byte into 0..255, so every byte gives exactly two
            // hex digits; for example -1 gives "ff".
            aliasHashBuilder.append(String.format(Locale.ROOT, "%02x", b.toInt() and 0xff))
        }

        val ks: KeyStore = KeyStore.getInstance("AndroidKeyStore")
        ks.load(null)

        val file = AtomicFile(File(context.noBackupFilesDir, aliasHashBuilder.toString()))
        var result: ByteArray? = null
        try {
            val reader: FileInputStream = file.openRead()
            try {
                // Reads one byte past the 512-byte limit so that a file of exactly 512 bytes can
                // be told apart from a longer one. Anything over 512 bytes is rejected rather than
                // cut short.
                val buffer = ByteArray(513)
                var pos = 0
                while (pos < 513) {
                    val read: Int = reader.read(buffer, pos, 513 - pos)
                    if (read == -1) {
                        break
                    }
                    pos += read
                }
                if (pos > 512) {
                    throw SecurityException("Invalid identity file")
                }
                result = Arrays.copyOf(buffer, pos)
            } finally {
                reader.close()
            }
        } catch (e: FileNotFoundException) {
            // A missing file means no identity exists yet. If the base file exists, the error
            // means it could not be opened, and that is passed on.
            if (file.getBaseFile().exists()) {
                throw e
            }
        }
        var key: SecretKey? = ks.getKey(aliasHashBuilder.toString(), null) as SecretKey?
        if (key == null) {
            // An identity file without its key cannot be decrypted. Failing here keeps the stored
            // file instead of overwriting it with a new key and a new identity.
            if (result != null) {
                throw SecurityException("Stored identity key unavailable")
            }
            val keySecret: KeyGenerator =
                KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            // The key is created under the same alias and with GCM and no padding, matching the
            // "AES/GCM/NoPadding" cipher used below.
            keySecret.init(
                KeyGenParameterSpec.Builder(
                    aliasHashBuilder.toString(),
                    KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT,
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build()
            )
            key = keySecret.generateKey()
        }
        val c: Cipher = Cipher.getInstance("AES/GCM/NoPadding")
        if (result != null) {
            // The stored layout is a 12-byte IV, then the ciphertext, then the 16-byte GCM tag, so
            // 28 bytes is the least a valid file can hold. A valid identity file is 12 + 68 + 16 =
            // 96 bytes.
            if (result.size < 28) {
                throw SecurityException("Invalid identity file")
            }
            // The 128-bit tag length and the 12-byte IV taken from the front of the file must
            // match what the write branch below produces.
            c.init(
                Cipher.DECRYPT_MODE, key, GCMParameterSpec(
                    128,
                    result, 0, 12
                )
            )
            // The tag sits at the end of the ciphertext. If the file or key does not match,
            // doFinal throws instead of returning altered plaintext.
            val data = c.doFinal(result, 12, result.size - 12)
            try {
                // The plaintext is 32 public-key bytes followed by a 36-character UUID string: 32
                // + 36 = 68.
                if (data.size != 68) {
                    throw SecurityException("Invalid identity")
                }
                val deviceId: String = String(
                    data,
                    32,
                    36,
                    StandardCharsets.US_ASCII
                )
                // UUID.fromString also accepts non-canonical text such as uppercase hex.
                // Round-tripping through toString rejects anything other than the exact lowercase
                // 36-character form written below.
                if ((UUID.fromString(deviceId)).toString() != deviceId) {
                    // Require canonical representation
                    throw SecurityException("Invalid device ID")
                }
                return KeyIdentity(Arrays.copyOf(data, 32), deviceId)
            } finally {
                // The decrypted buffer is wiped on every exit, including the throws above. The
                // returned identity gets its own copy of the first 32 bytes.
                Arrays.fill(data, 0.toByte())
            }
        } else {
            val keyPair: CurveKeyPair = KeyPairFactory.create("25519")
            val publicRaw = ByteArray(32)
            try {
                // Only the 32 public-key bytes are kept. The pair is destroyed even if generation
                // or export throws.
                keyPair.generate()
                keyPair.exportPublicKey(publicRaw)
            } finally {
                keyPair.destroy()
            }
            // The canonical UUID string is 36 ASCII characters and fills bytes 32..67 of the
            // plaintext.
            val deviceId: String = java.util.UUID.randomUUID().toString()
            val data = ByteArray(68)
            System.arraycopy(publicRaw, 0, data, 0, 32)
            System.arraycopy(
                deviceId.toByteArray(
                    StandardCharsets.US_ASCII
                ), 0, data, 32, 36
            )
            var writer: FileOutputStream? = null
            try {
                // No IV is passed, so the key store supplies a fresh one for each encryption. The
                // check below holds it to the 12 bytes the read path expects at the front of the
                // file.
                c.init(Cipher.ENCRYPT_MODE, key)
                if (c.iv.size != 12) {
                    // Do not continue if IV length changes
                    throw SecurityException("Unexpected IV length")
                }
                val encrypted: ByteArray = c.doFinal(data)
                // The write starts only after encryption succeeds, so a failure while encrypting
                // leaves the existing file untouched.
                writer = file.startWrite()
                writer.write(c.iv)
                writer.write(encrypted)
                file.finishWrite(writer)
                val publicKey = KeyIdentity(publicRaw, deviceId)
                return publicKey
            } catch (e: Exception) {
                if (writer != null) {
                    // failWrite discards the partial write, so the previous file contents remain.
                    file.failWrite(writer)
                }
                // The public bytes are cleared only on failure. On success the same array is
                // handed to the returned identity.
                Arrays.fill(publicRaw, 0.toByte())
                throw e
            } finally {
                Arrays.fill(data, 0.toByte())
            }
        }
    }

    fun onAction(viewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    override fun setExtras(extras: Bundle?)
    {
        ContentCompat.setExtras(payload as ContentInfo.Builder, extras)
    }

    fun sendTextMessage(textMessage: TextMessage): Int {
        val service = payload as ServerSession
        synchronized(service.lock) {
            // Both checks are made under the session lock, so the session cannot be released
            // between the check and the send. Returns -1 when the session is released or flag bit
            // 0x8000 is clear.
            if (service.released || (service.client.flags and 0x8000) == 0) {
                return -1
            }
            return service.client.doTextMessage(textMessage)
        }
    }

    fun subscribeUser(userId: Int) {
        val service = payload as ServerSession
        synchronized(service.lock) {
            if (service.released || (service.client.flags and 0x8000) == 0)
                return
            val u = (service.users[userId]) as User?
            if (u == null
                    || (u.uLocalSubscriptions and 8) == 0)
                service.client.doSubscribe(userId, 8)
        }
    }

    override fun toString(): String {
        // Only kind 2 holds a ContentInfo to print. Other kinds use the default form.
        if (this.kind == 2) {
            return "ContentInfoCompat{" + this.payload + "}"
        }
        return super.toString()
    }

    fun runTask(input: Any?): TaskHandle {
        if (this.kind == 8) {
            val manager = payload as com.google.mlkit.common.sdkinternal.model.e_2
            val publisher = manager.g_2
            val requestEvent = android.support.v4.media.session.r_2.L()
            val customModel: CustomRemoteModel = manager.e
            val noError = DownloadError.NO_ERROR
            publisher.logDownload(
                requestEvent, customModel, noError, false,
                com.google.mlkit.common.sdkinternal.l_2.UNKNOWN, DownloadPhase.EXPLICITLY_REQUESTED
            )
            try {
                manager.d()
                throw NullPointerException()
            } catch (scheduleError: ModelFailure) {
                var result: TaskHandle
                try {
                    val status: Int? = manager.b()
                    val downloadId: Long? = manager.a()
                    val remoteModel: RemoteModel = manager.e
                    val fileStore = manager.i
                    val modelName = remoteModel.uniqueModelNameForPersist
                    val storageType = manager.f
                    var downloaded = false
                    if (storageType != com.google.mlkit.common.sdkinternal.l_2.UNKNOWN) {
                        val modelDir = fileStore.f(modelName, storageType, false)
                        val version = com.google.mlkit.common.sdkinternal.model.c_2.c(modelDir)
                        val versionPath: String? =
                            if (version == -1) null else modelDir.absolutePath + "/" + version
                        if (versionPath != null) {
                            val versionDir = File(versionPath)
                            if (versionDir.exists()) {
                                val modelFile = File(versionDir, "model.tflite")
                                val logger: TaggedLogger = com.google.mlkit.common.sdkinternal.model.c_2.b
                                val message = "Model file path: " + modelFile.absolutePath
                                if (Log.isLoggable(logger.tag, 4)) {
                                    logger.info(message)
                                }
                                downloaded = modelFile.exists()
                            }
                        }
                    }
                    // The model counts as ready if model.tflite exists in the latest version
                    // directory or the status is 8. Status 16 fails with the manager's own error
                    // after calling c().
                    if (!downloaded && (status == null || status != 8)) {
                        if (status != null && status == 16) {
                            val failure = manager.g(downloadId)
                            manager.c()
                            result = TaskResults.forFailure(failure)
                        } else {
                            // For status 1, 2 or 4 with a known download id and a pending name,
                            // the existing download's task is returned instead of reporting a
                            // scheduling failure.
                            if (status != null && (status == 4 || status == 2 || status == 1) && downloadId != null) {
                                val pendingName: String? = synchronized(manager) {
                                    manager.h.c(manager.e)
                                }
                                if (pendingName != null) {
                                    val downloadPublisher = manager.g_2
                                    val downloadEvent = android.support.v4.media.session.r_2.L()
                                    val model = manager.e
                                    downloadPublisher.logDownload(
                                        downloadEvent, model, noError, false,
                                        model.modelType, DownloadPhase.DOWNLOADING
                                    )
                                    return manager.e(downloadId)
                                }
                            }
                            result = TaskResults.forFailure(
                                ModelFailure("Failed to schedule the download task", scheduleError)
                            )
                        }
                    } else {
                        result = TaskResults.forResult(null)
                    }
                } catch (ensureError: ModelFailure) {
                    result = TaskResults.forFailure(
                        ModelFailure("Failed to ensure the model is downloaded.", ensureError)
                    )
                }
                return result
            }
        }

        // Any kind other than 8 takes this path: the fetched config becomes the active one, and
        // the timed activation is logged.
        val service = payload as ConfigStore
        val trace = ActivationTrace()
        trace.start()
        service.active = service.fetched
        trace.stop()

        val eventLogger = service.eventLogger
        val event = ConfigEvent.REMOTE_CONFIG_ACTIVATE
        eventLogger.uploadConfig(event, trace)

        return TaskResults.forResult(null)
    }

    fun getUserAt(index: Int): User? {
        val service = payload as ServerSession
        return (service.users[index]) as User?
    }

    @Suppress("UNCHECKED_CAST")
    fun uploadConfig(event: ConfigEvent, trace: ActivationTrace) {
        val record = EventRecord()

        val start = trace.startTime
        // A zero start or end time means the trace was never started or stopped, and that is
        // treated as a caller error.
        if (start == 0L)
            throw IllegalStateException();

        val end = trace.endTime
        if (end == 0L)
            throw IllegalStateException();

        val stats = ActivationStats(0)
        // Masking with Long.MAX_VALUE clears the sign bit, so the elapsed value is never negative.
        // For example, end - start = -5 becomes 0x7FFFFFFFFFFFFFFB.
        stats.elapsed = 0x7fffffffffffffffL and (end - start)
        val attributes: MapBuilder = trace.attributes
        attributes.entriesUsed = true
        val attributeEntries = attributes.keysAndValues as Array<Any?>
        stats.attributes = CompactMap.create(attributes.size, attributeEntries)

        val metrics: MapBuilder = trace.metrics
        metrics.entriesUsed = true
        val metricEntries = metrics.keysAndValues as Array<Any?>
        stats.metrics = CompactMap.create(metrics.size, metricEntries)

        val details: MapBuilder = trace.details
        details.entriesUsed = true
        val detailEntries = details.keysAndValues as Array<Any?>
        stats.details = CompactMap.create(details.size, detailEntries)

        val status = trace.status
        // A status of 0 is left unset in the stats.
        if (status != 0)
            stats.status = status

        record.activation = ActivationPayload(stats)

        val form = android.support.v4.media.session.r_2(record)
        val service = payload as MlEventLogger

        val call = PendingCall(service, form, event, "o:a:mlkit:1.0.0", 3)
        val executor = com.google.mlkit.common.sdkinternal.q_2.INSTANCE
        executor.execute(call)
    }
}
