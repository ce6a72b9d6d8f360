/*
 * Extension helpers for strings: truncation with an ellipsis, two-part styled text, MD5 hex
 * digests, phone masking, regex checks and file extensions. The styling helpers split the receiver
 * at one index into a head and a tail and put different spans on each. Many helpers have a plain
 * top-level twin renamed with @JvmName so Java callers can use them as static functions.
 */
package com.norvetia.muma.extension

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import com.norvetia.uilibrary.NoLineClickSpan
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.regex.Pattern

/**
 * Only strings shorter than end stay unchanged, so a length equal to end still gets dots: "abcdef"
 * with 3 gives "abc...", and "abc" with 3 gives "abc...".
 */
fun String.replaceWithDot(end: Int): String {
    return if (this.length < end) {
        this
    } else {
        this.substring(0, end) + "..."
    }
}

/**
 * centerIndex must lie in 0..length, or setSpan throws. Color.parseColor throws on unparseable
 * color strings.
 */
fun String.dealDoubleText(
    centerIndex: Int,
    firstColor: String,
    secondColor: String,
    click: () -> Unit
):
        SpannableString {
    val span = SpannableString(this)

    span.setSpan(
        ForegroundColorSpan(Color.parseColor(firstColor)),
        0, centerIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    // The click handler covers only the tail, from centerIndex to the end.
    span.setSpan(object : NoLineClickSpan() {
        override fun onClick(widget: View) {
            click.invoke()
        }
    }, centerIndex, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    span.setSpan(
        ForegroundColorSpan(Color.parseColor(secondColor)),
        centerIndex, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return span
}

/**
 * Kotlin compiles the extension to a static method taking the receiver, so this twin needs another
 * JVM name to avoid a signature clash.
 */
@JvmName("dealDoubleTextOf")
fun dealDoubleText(text: String, centerIndex: Int, firstColor: String, secondColor: String, click: () -> Unit) =
    text.dealDoubleText(centerIndex, firstColor, secondColor, click)

/**
 * Sizes are in dp because the AbsoluteSizeSpan dip flag is true.
 */
fun String.dealDoubleTextSizeText(centerIndex: Int, firstSize: Int, secondSize: Int):
        SpannableString {
    val span = SpannableString(this)

    span.setSpan(
        AbsoluteSizeSpan(firstSize, true),
        0, centerIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )

    span.setSpan(
        AbsoluteSizeSpan(secondSize, true),
        centerIndex, span.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )

    return span
}

/**
 * Each digest byte is masked to 0..255 and written as two lowercase hex digits, giving 32
 * characters. If the algorithm is unavailable, the stack trace is printed and an empty result is
 * returned.
 */
fun String.md5(): String {
    return try {
        val digest = MessageDigest.getInstance("md5")
        val result = digest.digest(toByteArray())
        val sb = StringBuffer()
        result.forEach {
            val value = it.toInt()
            val str = Integer.toHexString(value and 0xFF)
            if (str.length < 2) {
                // Single-digit hex values get a leading zero, so 0x0A is written as "0a" and not
                // "a".
                sb.append(0).append(str)
            } else {
                sb.append(str)
            }
        }
        sb.toString()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        ""
    }
}

@JvmName("md5Of")
fun md5(s: String) = s.md5()

// Masks the middle four digits of an 11-digit phone number
fun String.replaceCenter(): String {
    // Inputs shorter than 11 characters throw, and anything past the eleventh is dropped:
    // "12345678901" becomes "123****8901".
    return substring(0, 3) + "****" + substring(7, 11)
}

@JvmName("replaceCenterOf")
fun replaceCenter(s: String) = s.replaceCenter()

fun String.disContent(condition: Boolean, default: String): String {
    if (!condition) {
        return default
    }
    return this
}

@JvmName("disContentOf")
fun disContent(s: String, condition: Boolean, default: String) = s.disContent(condition, default)


/**
 * Null and empty input are rejected before matching, so REGEX_NUM, which also matches an empty
 * string, never accepts "". Pattern.matches needs the whole input to match.
 */
fun isMatch(regex: String, input: CharSequence?): Boolean {
    return input != null && input.isNotEmpty() && Pattern.matches(regex, input)
}

/**
 * The number must be 11 digits in total and start with 1.
 */
const val REGEX_MOBILE_SIMPLE = "^[1]\\d{10}$"
const val REGEX_NUM = "[0-9]*"

fun String.isMobileSimple() = isMatch(REGEX_MOBILE_SIMPLE, this)
fun String.isNum() = isMatch(REGEX_NUM, this)

@JvmName("isMobileSimpleOf")
fun isMobileSimple(s: String) = s.isMobileSimple()

fun String.pwdReg(): Boolean {
    // 8 to 16 characters with at least one digit and one ASCII letter, and no whitespace anywhere.
    val regex = "^(?=.*\\d)(?=.*[a-zA-Z])(?!.*\\s).{8,16}\$"
    val pattern = Pattern.compile(regex)
    val matcher = pattern.matcher(this)
    return matcher.matches()
}

/**
 * The lists run in parallel. Only the first true condition reports its message, and the return
 * inside the inline forEachIndexed leaves askInvalid, so block runs exactly once.
 */
fun askInvalid(
    inputCondition: List<Boolean>,
    outputMsg: List<String>,
    block: (Boolean, String) -> Unit
) {
    inputCondition.forEachIndexed { index, it ->
        if (it) {
            block(true, outputMsg[index])
            return
        }
    }
    block(false, "")
}

/**
 * Returns the text after the last dot. Without a dot, or with a trailing dot, the whole string
 * comes back: "a.tar.gz" gives "gz", "file." stays "file.".
 */
fun String.getExtensionName(): String {
    if (length > 0) {
        val dot = lastIndexOf('.')
        if (dot > -1 && dot < length - 1) {
            return substring(dot + 1)
        }
    }
    return this
}

@JvmName("getExtensionNameOf")
fun getExtensionName(s: String) = s.getExtensionName()

val String.extensionName: String
    /**
     * Renamed because the default getter name would clash on the JVM with the getExtensionName
     * function.
     */
    @JvmName("extensionNameOf") get() = getExtensionName()
