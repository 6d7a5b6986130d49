/*
 * Robolectric tests of TextPicUtil's rich-text builders. Each case checks the built plain string,
 * then the positions of each span type and what each span shows. Icons loaded from resources are
 * compared by ConstantState.
 */
package meta.uemapp.common.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import androidx.appcompat.content.res.AppCompatResources
import meta.uemapp.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// TextPicUtil, the common module's public calls.
@RunWith(RobolectricTestRunner::class)
class TextPicUtilTest {
    /**
     * The Robolectric application, used for resources and every TextPicUtil call.
     */
    private val context = RuntimeEnvironment.getApplication()

    /** "start..end" of each span of type T, in text order. */
    private inline fun <reified T> spans(s: SpannableString) =
        s.getSpans(0, s.length, T::class.java).map { "${s.getSpanStart(it)}..${s.getSpanEnd(it)}" }.sorted()

    /** The mipmap each image span shows, in text order. */
    private fun images(s: SpannableString) = s.getSpans(0, s.length, VerticalImageSpan::class.java)
        .sortedBy { s.getSpanStart(it) }.map { it.drawable }

    /**
     * Compared by ConstantState because each getDrawable call returns a new Drawable, while
     * drawables from the same resource share that state.
     */
    private fun mipmap(id: Int) = AppCompatResources.getDrawable(context, id)!!.constantState

    @Test fun cakeText_roundSpanOnTheNumber() {
        val s = TextPicUtil.getCakeText(context, "12", "Cake")
        assertEquals("12 Cake", s.toString())
        // The round span covers only the number: "12" is 0..2, and the space and Cake stay plain.
        assertEquals(listOf("0..2"), spans<RoundBackgroundColorSpan>(s))
    }

    @Test fun cakeTitle_tagAndTypeOutlined() {
        val s = TextPicUtil.getCakeTitle(context, "Title", "新", "单选")
        assertEquals("Title 新 单选", s.toString())
        // In "Title 新 单选" the tag 新 sits at 6..7 and the type 单选 at 8..10, each after one space.
        assertEquals(listOf("6..7", "8..10"), spans<RoundBackgroundColorSpan>(s))
        // Style 1 is the outlined form drawn by RoundBackgroundColorSpan.
        s.getSpans(0, s.length, RoundBackgroundColorSpan::class.java).forEach { assertEquals(1, it.style) }
        // A null title yields an empty result.
        assertEquals("", TextPicUtil.getCakeTitle(context, null).toString())
    }

    @Test fun drawableTitle_textTagGetsShape_blankTagGetsImage() {
        val shape = ColorDrawable(Color.RED)
        val icon = ColorDrawable(Color.BLUE)
        val s = TextPicUtil.getDrawableTitle(
            context, "Cake", listOf(TextPicBean("新品", shape, Color.WHITE), TextPicBean("  ", icon, 0))
        )
        // The tags come before the title in list order with no separator added: 新品, then the blank
        // "  ", then Cake.
        assertEquals("新品  Cake", s.toString())
        assertEquals(listOf("0..2"), spans<ShapeSpan>(s))
        // The ShapeSpan carries the very Drawable that was passed in.
        assertSame(shape, s.getSpans(0, 1, ShapeSpan::class.java)[0].bg)
        // The blank tag's two characters become one image span that shows its drawable.
        assertEquals(listOf("2..4"), spans<VerticalImageSpan>(s))
        assertSame(icon, images(s)[0])
    }

    @Test fun giftFlashText_fourFlagCases() {
        val gift = mipmap(R.mipmap.common_ic_gift)
        val flash = mipmap(R.mipmap.common_ic_flash_purchase)

        val giftOnly = TextPicUtil.getGiftFlashText(context, "T", isGift = true, isFlash = false)
        assertEquals("  T", giftOnly.toString())
        // One flag gives two spaces before T and one icon.
        assertEquals(listOf(gift), images(giftOnly).map { it.constantState })

        val both = TextPicUtil.getGiftFlashText(context, "T", isGift = true, isFlash = true)
        assertEquals("    T", both.toString())
        // Both flags give four spaces, with icons on the first and third characters.
        assertEquals(listOf("0..1", "2..3"), spans<VerticalImageSpan>(both))
        // Flash comes before gift in text order.
        assertEquals(listOf(flash, gift), images(both).map { it.constantState })
        // the gift icon takes the flash icon's height
        assertEquals(images(both)[0].minimumHeight, images(both)[1].bounds.height())

        val flashOnly = TextPicUtil.getGiftFlashText(context, "T", isGift = false, isFlash = true)
        assertEquals("  T", flashOnly.toString())
        assertEquals(listOf(flash), images(flashOnly).map { it.constantState })

        val plain = TextPicUtil.getGiftFlashText(context, "T", isGift = false, isFlash = false)
        assertEquals("T", plain.toString())
        // With no flag, only the title remains, with no spans of any kind.
        assertEquals(0, plain.getSpans(0, plain.length, Any::class.java).size)
    }

    @Test fun purchaseText_iconBeforeTitle() {
        val s = TextPicUtil.getPurchaseText(context, "T")
        assertEquals("  T", s.toString())
        // The purchase icon takes the first character, leaving one space before T.
        assertEquals(listOf("0..1"), spans<VerticalImageSpan>(s))
        assertEquals(mipmap(R.mipmap.common_ic_purchase), images(s)[0].constantState)
    }
}
