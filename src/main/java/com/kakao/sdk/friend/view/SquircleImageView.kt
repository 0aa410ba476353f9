/*
 * Draws an image clipped to a squircle, with an optional fill colour painted behind it and a
 * stroked border drawn on top. Colours and border width come from SquircleBorderImageView XML
 * attributes or from the setters, and readAttributes turns them into three Paints. onSizeChanged
 * rebuilds the fill, mask and border paths for the new size, and onDraw reads them, so a path
 * never drawn before the first non-zero size is empty. The mask uses DST_IN below API 28 and
 * DST_OUT from API 28 on, and the mask path geometry changes to match. Touch events go to
 * DetectTouchUtils.viewOnTouch before normal dispatch.
 */
package com.kakao.sdk.friend.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.MotionEvent

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.kakao.sdk.friend.R
import com.kakao.sdk.friend.graphics.SquirclePath
import com.safedk.android.analytics.brandsafety.DetectTouchUtils

/**
 * AppCompatImageView를 상속받아 깎인 사각형(squircle) 이미지뷰를 구현
 */
class SquircleImageView : AppCompatImageView {

    /**
     * 내부 채우기 색상
     */
    @ColorInt
    private var fillColor: Int = 0

    /**
     * 내부 채우기 색상을 지정
     *
     * @param fillColor [ColorInt] 채우기 색상
     */
    fun setFillColor(@ColorInt fillColor: Int) {
        // The field is what onSizeChanged and onDraw test against Color.TRANSPARENT, and the paint
        // is what gets drawn, so both must change together.
        this.fillColor = fillColor
        fillPaint.color = fillColor
    }

    /**
     * 테두리 색상
     */
    @ColorInt
    private var borderColor = 0

    /**
     * 테두리의 색상 지정
     */
    fun setBorderColor(@ColorInt borderColor: Int) {
        this.borderColor = borderColor
        borderPaint.color = borderColor
    }

    /**
     * 마스킹을 위한 페인트
     */
    private var maskPaint = Paint()
    /**
     * 테두리를 그리기 위한 페인트
     */
    private var borderPaint = Paint()
    /**
     * 최종적으로 사용하게 될 Squircle Path.
     */
    private val shapePath = Path()
    /**
     * Fill용 Path
     */
    private val fillPath = Path()
    /**
     * 테두리용 Path
     */
    private val borderPath = Path()
    /**
     * 테두리의 두께
     */
    private var borderWidth = 0.5f
    private var fillPaint = Paint()
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(attrs)
    }

    /**
     * 속성을 읽어 필요한 변수를 초기화
     *
     * @param attrs 속성을 읽을 [AttributeSet]
     */
    private fun readAttributes(attrs: AttributeSet?) {
        attrs?.let {
            with(context.obtainStyledAttributes(it, R.styleable.SquircleBorderImageView)) {
                fillColor = getColor(R.styleable.SquircleBorderImageView_squircle_fillColor, 0)
                borderColor = getColor(R.styleable.SquircleBorderImageView_squircle_borderColor, 0)
                // getDimension answers in pixels, and borderWidth is kept unscaled because density
                // is applied where it is used.
                borderWidth = getDimension(R.styleable.SquircleBorderImageView_squircle_borderWidth, borderWidth * density) / density
                // The TypedArray must be recycled once all three values are read, so this stays
                // last inside the with block.
                recycle()
            }
        }

        // fillPaint gets its FILL style and anti-aliasing only here, when the attribute colour is
        // non-zero.
        if (fillColor != 0) {
            fillPaint.style = Paint.Style.FILL
            fillPaint.isAntiAlias = true
            fillPaint.color = fillColor
        }
        maskPaint.apply {
            isAntiAlias = true
            color = Color.BLACK
            xfermode = PorterDuffXfermode(
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        PorterDuff.Mode.DST_IN
                    } else {
                        PorterDuff.Mode.DST_OUT
                    }
            )
        }
        this.borderPaint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            // Zero, including an unset attribute, means no colour was chosen and falls back to the
            // theme gray resource.
            color = borderColor.takeIf { it != 0 } ?: ContextCompat.getColor(context, R.color.daynight_gray150a)
            strokeWidth = borderWidth * density
        }
    }

    override fun dispatchTouchEvent(me: MotionEvent?): Boolean {
        DetectTouchUtils.viewOnTouch("com.kakao", this, me)
        return super.dispatchTouchEvent(me)
    }
    private val density: Float get() {
        val metrics: DisplayMetrics = context.resources.displayMetrics
        return metrics.density
    }
    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        // A zero dimension leaves all paths as they were, since a squircle of that size cannot be
        // built.
        if (0 == width || 0 == height) return
        // One template is copied into each path so that each can then be updated on its own.
        val path = SquirclePath.create(0)
        shapePath.reset()
        shapePath.set(path)
        borderPath.reset()
        borderPath.set(path)
        if (fillColor != Color.TRANSPARENT) {
            fillPath.reset()
            fillPath.set(path)
        }
        val w = width.toFloat()
        val h = height.toFloat()

        SquirclePath.update(shapePath, w, h, 0f)
        if (fillColor != Color.TRANSPARENT) {
            SquirclePath.update(fillPath, w, h, 0f)
        }
        // This uses the same borderWidth * density scaling as borderPaint.strokeWidth, so the path
        // inset matches the stroke. A stroke is centred on its path, so the path is shrunk by bw
        // and given bw / 2 to keep the outer half inside the view. For example, with 100x100 and
        // bw 1, the path is 99x99 at 0.5 and the stroke spans 0 to 100.
        val bw = borderWidth * density
        SquirclePath.update(borderPath, w - bw, h - bw, bw / 2)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 안드로이드 9 이상에서는 shapePath가 이미지 전체를 포함하게 만듬.
            // 그래야 PorterDuff.Mode.DST_OUT 모드로 영역 밖을 지울 수 있음.
            with(shapePath) {
                fillType = Path.FillType.EVEN_ODD
                addRect(RectF(0f, 0f, w, h), Path.Direction.CW)
            }
        }
    }

    /**
     * Order matters here. The fill goes first so it sits under the image. saveLayer isolates the
     * image so that the mask's transfer mode erases only image pixels, not the fill. The border is
     * drawn after restore so it is never masked.
     */
    override fun onDraw(canvas: Canvas) {
        val width = width
        val height = height

        if (fillColor != Color.TRANSPARENT) {
            canvas.drawPath(fillPath, fillPaint)
        }
        with(canvas) {
            // SRC 이미지를 SqurcleShape 바깥쪽을 DST_OUT 해서 지운다.
            val saveCount = saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
            super.onDraw(this)
            drawPath(shapePath, maskPaint)
            restoreToCount(saveCount)
            drawPath(borderPath, borderPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // When this returns true, measurement ends with a 0x0 size.
        if (maintainSizeRatio()) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun maintainSizeRatio(): Boolean {
        return false
    }
}
