/*
 * Bundles standalone helpers for running a block with exceptions logged, subscribing to an
 * Observable with only a success callback, branching on a response code, applying the ioToMain
 * transformer, rotating and blurring bitmaps, and capturing a view. Each pairs a top-level
 * function with an @JvmName-renamed extension or top-level twin that forwards to it.
 */
package com.norvetia.muma.extension

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.base.SchedulerUtils
import com.norvetia.muma.module.imp.LogImp

import io.reactivex.Observable
import io.reactivex.functions.Consumer

fun exception(block: () -> Unit){
  try {
    block()
  }catch (e:Exception){
    // Only Exception subclasses are caught and logged; an Error thrown by the block still
    // propagates.
    LogImp.logException(e)
  }
}


fun <T : Any> dealObservable(
    observable: Observable<T>,
    view: IBaseView?,
    successBlock: (data: T) -> Unit
) {
  // Because an error consumer is supplied, RxJava does not pass errors to its global handler, and
  // the caller learns of a failure only because successBlock never runs.
  observable.subscribe(Consumer {
    successBlock(it)
  }, Consumer<Throwable> {
    //忽略错误
  })
}

// 扩展函数形式：observable.dealObservable(view) { }
@JvmName("dealObservableOf")
fun <T : Any> Observable<T>.dealObservable(view: IBaseView?, successBlock: (data: T) -> Unit) =
    dealObservable(this, view, successBlock)


//通用解析bean返回码(0200)
fun generalAnalysisResponse(
    dataCode: String,
    view: IBaseView?,
    successBlock: () -> Unit,
    failureBlock: (msg: String) -> Unit
) {
  // Only the exact string 0200 counts as success; any other code, an empty one included, is handed
  // to failureBlock as its message.
  when (dataCode) {
    "0200" -> {
      successBlock()
    }
    else -> {
      failureBlock(dataCode)
    }
  }
}

// 扩展函数形式：code.generalAnalysisResponse(view, success = {}, failure = {})
@JvmName("generalAnalysisResponseOf")
fun String.generalAnalysisResponse(view: IBaseView?, success: () -> Unit, failure: (msg: String) -> Unit) =
    generalAnalysisResponse(this, view, success, failure)





fun <T : Any> dealComposeToMain(observable: Observable<T>): Observable<T> {
  return observable.compose(SchedulerUtils.ioToMain())
}

// 扩展函数形式：observable.dealComposeToMain()
@JvmName("dealComposeToMainOf")
fun <T : Any> Observable<T>.dealComposeToMain(): Observable<T> = dealComposeToMain(this)


fun Bitmap.rotateBitmap(angle: Int): Bitmap {
  val avatar = this
  val matrix = Matrix()
  matrix.postRotate(angle.toFloat())
  // An angle that is not a multiple of 90 yields a larger bitmap that holds the rotated bounds;
  // filter true smooths the resampling.
  return Bitmap.createBitmap(
      avatar, 0, 0, avatar.width, avatar.height,
      matrix, true
  )
}

@JvmName("rotateBitmapOf")
fun rotateBitmap(bmp: Bitmap, angle: Int): Bitmap = bmp.rotateBitmap(angle)


fun Context.getVersionCode(): String {
  // Returns versionName, not versionCode, and falls back to 0.0.0 when either lookup yields null.
  return packageManager?.getPackageInfo(packageName, 0)?.versionName ?: "0.0.0"
}

@JvmName("getVersionCodeOf")
fun getVersionCode(ctx: Context): String = ctx.getVersionCode()


@SuppressLint("ObsoleteSdkInt")
fun Bitmap.getBlurBitmap(ctx: Context, radius: Int, sample: Int = 1): Bitmap {
  val ori = this
  if (Build.VERSION.SDK_INT >= 17) {
    // With sample 4, a 400x300 bitmap is blurred at 100x75, so the result is smaller than the
    // source; sample 1 skips the scaled copy.
    val width = ori.width / sample
    val height = ori.height / sample
    //创建一个低分辨率的输出图
    val outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    //创建RenderScript内核对象
    val rs = RenderScript.create(ctx)
    //创建一个模糊效果的RenderScript的工具对象
    val mBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
    //由于RenderScript并没有使用VM来分配内存,所以需要使用Allocation类来创建和分配内存空间。
    val input = Allocation.createFromBitmap(
        rs, if (sample == 1)
          ori
        else
          Bitmap.createScaledBitmap(
              ori, width, height, true
          )
    )
    // ScriptIntrinsicBlur.setRadius accepts only radii above 0 and up to 25 and throws otherwise.
    val output = Allocation.createFromBitmap(rs, outBitmap)
    //设置处理的输入对象
    mBlur.setInput(input)
    //设置模糊半径
    mBlur.setRadius(radius.toFloat())
    //开始处理并填充输出内存
    mBlur.forEach(output)
    //将输出数据复制到Bitmap中
    output.copyTo(outBitmap)
    //释放RenderScript占用的资源
    rs.destroy()
    return outBitmap
  }
  // Below API 17 the source bitmap is returned unblurred and unscaled.
  return ori
}


fun View.getBitmapFromView(): Bitmap? {
  // Uses the view's current width and height, so the view must be laid out with a nonzero size,
  // since createBitmap rejects zero dimensions.
  val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
  val canvas = Canvas(bitmap)
  draw(canvas)
  return bitmap
}
