/*
 * Acts as one of several kinds of callback or wrapper, picked by the `kind` tag and backed by an
 * untyped `payload`. Each method casts `payload` to the type it needs: `ContentInfo`,
 * `ServerSession`, `FeedbackTicketHolder` or `ViewTranslator`. A caller must only use the methods
 * that match the payload it passed in, or the cast throws `ClassCastException`. Session methods
 * post tasks to the service's main handler and call the client under the session lock. Session
 * methods also load or create a per-server identity, encrypted with AES-GCM under a key held in
 * the Android key store. The fragment and reply callbacks pass views to a translator or show the
 * newest feedback reply.
 */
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
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import dk.galbemex.TextMessage
import dk.galbemex.User
import dk.galbemex.data.FeedbackManager
import dk.galbemex.data.KeyIdentity
import java.security.KeyPairGenerator
import java.security.interfaces.XECPrivateKey
import app.listeners.FeedbackTicketHolder
import app.listeners.ViewTranslator
import app.listeners.ResultCallback
import app.messaging.ServerSession
import app.messaging.ConnectionStatusTask
import app.tasks2.TaskRunnable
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

class DispatchHolder : FragmentManager.FragmentLifecycleCallbacks, FeedbackManager.RepliesCallback {

    /**
     * Tag chosen at construction and never changed; `toString` reacts to 2, and the one-argument
     * constructor reacts to 9.
     */
    @JvmField
    val kind: Int

    /**
     * Holds whatever the kind needs; it stays null for the boolean and one-argument constructors
     * unless kind is 9.
     */
    @JvmField
    var payload: Any? = null

    constructor(kind: Int, payload: Any?) {
        this.kind = kind
        this.payload = payload
    }

    /**
     * The boolean is not stored, so `payload` stays null.
     */
    constructor(kind: Int, attached: Boolean) {
        this.kind = kind
    }

    constructor(kind: Int) {
        this.kind = kind
        if (kind == 9) {
            // The third argument `true` makes the map access-ordered, so iteration runs from least
            // to most recently read or written entry.
            this.payload = LinkedHashMap<Any?, Any?>(0, 0.75f, true)
        }
    }

    /**
     * Fixes the kind at 2, which makes `toString` print the wrapped `ContentInfo`.
     */
    constructor(contentInfo: ContentInfo) {
        this.kind = 2
        this.payload = contentInfo
    }

    /**
     * This getter and the three below it work only when the payload is a `ContentInfo`, as set by
     * the `ContentInfo` constructor.
     */
    fun getFlags(): Int {
        return (payload as ContentInfo).flags
    }

    fun getClip(): ClipData? { return (this.payload as ContentInfo).clip }

    fun getContentInfo(): ContentInfo {
        return payload as ContentInfo
    }

    fun getSource(): Int {
        return (payload as ContentInfo).source
    }

    fun scheduleUpdate() {
        val session = payload as ServerSession
        // The task runs later on the handler's thread, not inside this call.
        session.teamTalkService.mainHandler.post(TaskRunnable(18, this))
    }

    fun notifyChange(streamInfo: ResultCallback, arg: Boolean) {
        // The generation is read when the update is posted, so the notifier carries that value even
        // if the relay's generation moves on before it runs.
        val revision: Int = (payload as ServerSession).taskQueue.generation
        (payload as ServerSession).teamTalkService.mainHandler.post(ConnectionStatusTask(this, streamInfo, arg, revision))
    }

    /**
     * The error text is ignored; any failure just hides the reply area.
     */
    override fun onError(errorMessage: String?) {
        (payload as FeedbackTicketHolder).replyContainer.visibility = View.GONE
    }

    override fun onSuccess(replies: List<FeedbackManager.ReplyItem>) {
        val replyViewHolder = payload as FeedbackTicketHolder

        // Only the newest reply is shown; with three replies, index 2 is displayed.
        if (replies.isNotEmpty()) {
            val lastReply = replies[replies.size - 1] as FeedbackManager.ReplyItem
            replyViewHolder.replyContainer.setVisibility(View.VISIBLE)
            replyViewHolder.replyContent.setText(lastReply.message)
        } else {
            replyViewHolder.replyContainer.setVisibility(View.GONE)
        }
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
        val context: Context = serviceSession.teamTalkService;
        val serverHash = serviceSession.serverKey

        // The alias is this prefix plus the hex SHA-256 of the server key, which is 64 lowercase
        // characters. The same alias names both the key-store entry and the file, so each server
        // has its own pair.
        var aliasHashBuilder = StringBuilder("ttx.e2e.")
        val md: MessageDigest? = MessageDigest.getInstance("SHA-256")
        val digest = md!!.digest(serverHash.toByteArray(StandardCharsets.UTF_8))
        for (b: Byte in digest!!) {
            // Masking with `0xff` maps a signed byte into 0..255, so -1 prints as "ff".
            aliasHashBuilder.append(String.format(Locale.ROOT, "%02x", b.toInt() and 0xff))
        }

        val ks: KeyStore = KeyStore.getInstance("AndroidKeyStore")
        // The key store must be loaded before `getKey` can be used.
        ks.load(null)

        val file = AtomicFile(File(context.noBackupFilesDir, aliasHashBuilder.toString()))
        var result: ByteArray? = null
        try {
            val reader: FileInputStream = file.openRead()
            try {
                // One byte more than the 512 allowed is read, so a file with more than 512 bytes
                // shows up as `pos` 513. The loop handles short reads.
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
            // With no base file there is no identity yet and `result` stays null; if the file
            // exists, the error is passed on.
            if (file.getBaseFile().exists()) {
                throw e
            }
        }
        var key: SecretKey? = ks.getKey(aliasHashBuilder.toString(), null) as SecretKey?
        if (key == null) {
            // A file without its key can't be decrypted, so the code stops rather than overwrite
            // the stored identity with a new one.
            if (result != null) {
                throw SecurityException("Stored identity key unavailable")
            }
            val keySecret: KeyGenerator =
                KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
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
            // The file layout is a 12-byte IV, then the ciphertext, then a 16-byte tag, so 12 + 16
            // = 28 is the least possible size. A valid file is 12 + 68 + 16 = 96 bytes.
            if (result.size < 28) {
                throw SecurityException("Invalid identity file")
            }
            // A 128-bit tag and the first 12 bytes as IV match what the write path stores;
            // `doFinal` throws if the tag does not verify.
            c.init(
                Cipher.DECRYPT_MODE, key, GCMParameterSpec(
                    128,
                    result, 0, 12
                )
            )
            val data = c.doFinal(result, 12, result.size - 12)
            try {
                // The plaintext is 32 private-key bytes followed by a 36-character UUID string: 32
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
                // `UUID.fromString` also accepts forms such as uppercase letters, which `toString`
                // would turn into lowercase, so those fail the comparison.
                if ((UUID.fromString(deviceId)).toString() != deviceId) {
                    // Require canonical representation
                    throw SecurityException("Invalid device ID")
                }
                // The key bytes are copied out before the `finally` block wipes the decrypted
                // buffer.
                return KeyIdentity(Arrays.copyOf(data, 32), deviceId)
            } finally {
                Arrays.fill(data, 0.toByte())
            }
        } else {
            val keyPair = KeyPairGenerator.getInstance("X25519").generateKeyPair().private as XECPrivateKey
            val publicRaw = ByteArray(32)
            val scalar = keyPair.scalar.get()
            try {
                // Only the 32 private-key bytes are kept. The exported copy is wiped even if
                // the copy throws.
                System.arraycopy(scalar, 0, publicRaw, 0, 32)
            } finally {
                Arrays.fill(scalar, 0.toByte())
            }
            // A random UUID's string is already canonical and 36 ASCII characters, so it passes
            // the check on the next load.
            val deviceId: String = java.util.UUID.randomUUID().toString()
            // Same 68-byte plaintext layout that the load path expects.
            val data = ByteArray(68)
            System.arraycopy(publicRaw, 0, data, 0, 32)
            System.arraycopy(
                deviceId.toByteArray(
                    StandardCharsets.US_ASCII
                ), 0, data, 32, 36
            )
            var writer: FileOutputStream? = null
            try {
                // No IV is passed, so the provider picks one; it is read back from `c.iv` after
                // `init`.
                c.init(Cipher.ENCRYPT_MODE, key)
                if (c.iv.size != 12) {
                    // Do not continue if IV length changes
                    throw SecurityException("Unexpected IV length")
                }
                val encrypted: ByteArray = c.doFinal(data)
                // The `startWrite`/`finishWrite` pair replaces the file as a whole, and
                // `failWrite` drops a partial write.
                writer = file.startWrite()
                // The IV goes first, so the load path can take it from bytes 0..11.
                writer.write(c.iv)
                writer.write(encrypted)
                file.finishWrite(writer)
                val publicKey = KeyIdentity(publicRaw, deviceId)
                return publicKey
            } catch (e: Exception) {
                if (writer != null) {
                    file.failWrite(writer)
                }
                // The key bytes are cleared only on failure. On success the same array is
                // handed to the returned identity.
                Arrays.fill(publicRaw, 0.toByte())
                throw e
            } finally {
                // The plaintext copy is wiped on both success and failure.
                Arrays.fill(data, 0.toByte())
            }
        }
    }

    /**
     * Every argument is ignored and the result is always false.
     */
    fun onAction(viewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    fun sendTextMessage(textMessage: TextMessage): Int {
        val service = payload as ServerSession
        synchronized(service.lock) {
            // The state check and the client call happen under the same lock. The method gives -1
            // without calling the client when the session is released or bit `0x8000` of the
            // client flags is clear.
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
            // A request is sent only if the user is unknown or bit 8 of its local subscriptions is
            // clear. With `uLocalSubscriptions` = 8 nothing is sent; with 0, `doSubscribe(userId,
            // 8)` is called.
            val u = (service.userMap[userId]) as User?
            if (u == null
                    || (u.uLocalSubscriptions and 8) == 0)
                service.client.doSubscribe(userId, 8)
        }
    }

    override fun toString(): String {
        // Only kind 2 has its own text form; every other kind uses the default `Object` string.
        if (this.kind == 2) {
            return "ContentInfoCompat{" + this.payload + "}"
        }
        return super.toString()
    }

    fun getUserAt(index: Int): User? {
        val service = payload as ServerSession
        // Unlike the methods above, this reads `userMap` without taking the session lock.
        return (service.userMap[index]) as User?
    }

    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
        // Kind 22: a fragment's views are translated as soon as they exist.
        (payload as ViewTranslator).translateView(v)
    }

    override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
        // A dialog fragment shows its views in its own window, which the activity's layout
        // listener does not see.
        if (f is DialogFragment) {
            (payload as ViewTranslator).translateDialog(f.dialog)
        }
    }
}
