/*
 * Builds SpannableStrings that attach styled labels or icons to plain text for display in text
 * views. Each method joins its pieces into one string, works out each piece's character range from
 * known lengths, and sets one span per range with exclusive-exclusive flags. The icon methods use
 * leading spaces as placeholders: an image span covers the first space and the next space stays as
 * a gap before the title. A null title or content gives an empty SpannableString with no spans.
 */
package meta.uemapp.common.utils

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import androidx.appcompat.content.res.AppCompatResources
import meta.mhelper.AppHelper
import meta.uemapp.common.R

object TextPicUtil {
    /**
     * Puts the number before the name with one space between them, and gives only the number's
     * characters a rounded background span. For number "12" and name "cake" the text is "12 cake"
     * and the span covers 0 to 2. A null number becomes an empty prefix, so the text starts with a
     * space.
     */
    fun getCakeText(context: Context, number: String?, name: String): SpannableString {
        val numberLength = number?.length ?: 0
        val textShare = SpannableString("${number.orEmpty()} $name")
        textShare.setSpan(
                RoundBackgroundColorSpan(
                        AppHelper.sp2px(context, 11f), 10, 6,
                        Color.parseColor("#894E00"),
                        Color.parseColor("#F1CFA0")
                ), 0, numberLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return textShare
    }

    /**
     * 标题后追加标签与类型，二者均以圆角背景显示
     */
    fun getCakeTitle(
            context: Context,
            title: String?,
            tag: String? = "",
            questionType: String? = ""
    ): SpannableString {
        title ?: return SpannableString("")
        // Tag and type are joined with single spaces even when they are empty or null, so the
        // title is always followed by two separators. For title "Q", tag "Hot" and type "Single"
        // the text is "Q Hot Single": the tag span covers 2 to 5 and the type span covers 6 to 12.
        val hintContent = "$title ${tag.orEmpty()} ${questionType.orEmpty()}"
        val textShare = SpannableString(hintContent)
        if (!TextUtils.isEmpty(tag)) {
            val stringSpan = RoundBackgroundColorSpan(
                    AppHelper.sp2px(context, 11f), 10, 6, Color.parseColor("#F13434"), Color.parseColor("#F13434"),
                    1
            )
            // The tag starts right after the title and its space, so title text that matches the
            // tag is skipped.
            val startIndex = textShare.indexOf(tag!!, title.length + 1)
            textShare.setSpan(
                    stringSpan,
                    startIndex,
                    startIndex + tag.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        if (!TextUtils.isEmpty(questionType)) {
            val typeSpan = RoundBackgroundColorSpan(
                    AppHelper.sp2px(context, 11f), 10, 6, Color.parseColor("#F13434"), Color.parseColor("#F13434"),
                    1
            )
            // The type starts after the title, the tag and their spaces.
            val startIndex = textShare.indexOf(questionType!!, title.length + tag.orEmpty().length + 2)
            textShare.setSpan(
                    typeSpan,
                    startIndex,
                    startIndex + questionType.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return textShare
    }

    /**
     * 在正文前依次拼接各标签：有文字的标签以背景形状绘制，空白标签显示为图片
     * @param context
     * @param content 正文
     * @param list 标签列表
     * @return SpannableString
     */
    fun getDrawableTitle(context: Context, content: String?, list: List<TextPicBean>): SpannableString {
        content ?: return SpannableString("")

        // Tags are joined with no separator and the content follows directly, so a tag's range can
        // only be found from the running length recorded below.
        var tags = ""
        val listPair = arrayListOf<Pair<Int, Int>>()
        list.forEach {
            tags += it.tag
            // Records where each tag sits inside the joined prefix. For tags "AB" and "CD" this
            // gives (0,2) and (2,4), end-exclusive as spans are.
            listPair.add(Pair(tags.length - it.tag.length, tags.length))
        }
        tags += content
        val textShare = SpannableString(tags)
        list.forEachIndexed { index, bean ->
            val tag = bean.tag
            val bgShape = bean.bgShape
            // A tag with visible text gets a ShapeSpan built from the bean's text colour and
            // bgShape. A tag that is only whitespace is a placeholder, and its characters are
            // covered by a VerticalImageSpan of bgShape.
            if (!tag.trim().isNullOrEmpty()) {
                val shapeSpan = ShapeSpan(AppHelper.sp2px(context, 10f), 10, bean.textColor, bgShape)
                textShare.setSpan(
                        shapeSpan,
                        listPair[index].first,
                        listPair[index].second,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                // Bounds are set on the bean's own drawable object, so the change stays on that
                // bean after this call returns.
                bgShape.setBounds(
                        0, 0, bgShape.minimumWidth,
                        bgShape.minimumHeight
                )
                val imageSpan = VerticalImageSpan(bgShape)
                textShare.setSpan(
                        imageSpan,
                        listPair[index].first,
                        listPair[index].second,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return textShare
    }


    fun getPurchaseText(
            context: Context,
            title: String? = ""
    ): SpannableString {
        // The purchase icon span covers index 0, and index 1 stays a space between the icon and
        // the title. The default empty title still gives the icon and one space. getDrawable with
        // !! throws if the resource cannot be loaded.
        title ?: return SpannableString("")
        val hintContent = "  $title"
        val textShare = SpannableString(hintContent)
        val purchase = AppCompatResources.getDrawable(
                context,
                R.mipmap.common_ic_purchase
        )!!
        purchase.setBounds(0, 0, purchase.minimumWidth, purchase.minimumHeight)
        val purchaseSpan = VerticalImageSpan(purchase)
        textShare.setSpan(
                purchaseSpan,
                0,
                1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return textShare
    }

    fun getGiftFlashText(
            context: Context,
            title: String? = "",
            isGift: Boolean = true,
            isFlash: Boolean = false
    ): SpannableString {
        title ?: return SpannableString("")
        // Picks one of four layouts from the two flags: gift only, flash then gift, flash only, or
        // the bare title with no spans when neither flag is set.
        if (isGift && !isFlash) {
            val hintContent = "  $title"
            val textShare = SpannableString(hintContent)
            val gift = AppCompatResources.getDrawable(
                    context,
                    R.mipmap.common_ic_gift
            )!!
            gift.setBounds(0, 0, gift.minimumWidth, gift.minimumHeight)
            val giftSpan = VerticalImageSpan(gift)
            textShare.setSpan(
                    giftSpan,
                    0,
                    1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return textShare
        } else if (isGift && isFlash) {
            // Four leading spaces hold two icons. Flash goes at index 0 and gift at index 2, and
            // the spaces at 1 and 3 are gaps, so title "Sale" becomes "    Sale".
            val hintContent = "    $title"
            val textShare = SpannableString(hintContent)
            val flash = AppCompatResources.getDrawable(
                    context,
                    R.mipmap.common_ic_flash_purchase
            )!!
            flash.setBounds(0, 0, flash.minimumWidth, flash.minimumHeight)
            val flashSpan = VerticalImageSpan(flash)
            textShare.setSpan(
                    flashSpan,
                    0,
                    1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            val gift = AppCompatResources.getDrawable(
                    context,
                    R.mipmap.common_ic_gift
            )!!
            // The gift keeps its own minimum width but takes the flash icon's minimum height, so
            // both bounds have the same height.
            gift.setBounds(0, 0, gift.minimumWidth, flash.minimumHeight)
            val giftSpan = VerticalImageSpan(gift)
            textShare.setSpan(
                    giftSpan,
                    2,
                    3,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return textShare
        } else if (!isGift && isFlash) {
            val hintContent = "  $title"
            val textShare = SpannableString(hintContent)
            val flash = AppCompatResources.getDrawable(
                    context,
                    R.mipmap.common_ic_flash_purchase
            )!!
            flash.setBounds(0, 0, flash.minimumWidth, flash.minimumHeight)
            val span = VerticalImageSpan(flash)
            textShare.setSpan(
                    span,
                    0,
                    1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return textShare
        } else {
            return SpannableString(title)
        }
    }
}
