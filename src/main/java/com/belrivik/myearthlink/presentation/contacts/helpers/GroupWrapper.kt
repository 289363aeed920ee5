/*
 * Wraps a contact Group as a list row, either a regular group or a name-only header, and derives
 * everything about its members by looking up each id through the ContactManager singleton at call
 * time, so no member data is held here. Identity comes from the groupId: a null or empty id marks
 * the group as new, and ordering uses the name first and the id only to break ties.
 * generatePhotoBitmap picks up to four members with photos and hands them to the createMontage
 * overload that matches the count, and each overload draws tiles onto one IMAGE_SIZE square
 * canvas. The email helpers walk the same id list to report whether any member has an address and
 * to build picker items.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.Log

import com.belrivik.myearthlink.managers.ContactManager
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Group
import com.belrivik.myearthlink.util.BitmapUtils
import com.belrivik.myearthlink.util.ListUtils
import com.belrivik.myearthlink.util.SortedInsertArrayList

class GroupWrapper : ABWrapperBase<Group> {

    constructor(group: Group) : super(ITEM_TYPE) {
        obj = group
        isHeader = false
    }

    constructor(groupItem: GroupWrapper) : super(ITEM_TYPE) {
        // Builds a new Group from the source's; the source's obj must be non-null or the !! throws
        // a NullPointerException.
        obj = Group(groupItem.obj!!)
        isHeader = false
    }

    constructor(groupId: String, name: String) : super(ITEM_TYPE) {
        val group = Group()
        group.groupId = groupId
        group.name = name
        obj = group
        isHeader = false
    }

    /**
     * Header rows carry only a name. With no groupId they also report isNew as true.
     */
    constructor(name: String) : super(ITEM_TYPE) {
        val group = Group()
        group.name = name
        obj = group
        isHeader = true
    }

    override val isEarthLink: Boolean get() {
        // True unless the group has a non-empty id beginning with "DEV": an id "DEV7" gives false,
        // "g12" gives true, and a null or empty id counts as new and gives true.
        return !(!isNew && (obj?.groupId ?: "").startsWith("DEV"))
    }

    override val isNew: Boolean get() {
        return obj?.groupId.isNullOrEmpty()
    }

    /**
     * Rebuilds contactIds in the order the SortedInsertArrayList holds its ContactWrapper entries.
     * Ids that ContactManager cannot resolve are dropped from the group by this rewrite, and a
     * resolved contact whose obj is null contributes an empty id. A null contactIds list is left
     * untouched.
     */
    fun sortContactsByName() {
        obj?.contactIds?.let { contactIds ->
            val sortedItems = SortedInsertArrayList<ContactWrapper>(contactIds.size)
            contactIds.forEach {
                sortedItems.add(ContactManager.singleton().getContactForId(it))
            }
            val sortedIds = ArrayList<String>(sortedItems.size)
            sortedItems.forEach {
                if (it != null) {
                    sortedIds.add(it.obj?.id ?: "")
                }
            }
            obj?.contactIds = sortedIds
        }
    }

    /**
     * Returns null when there are no member ids, when no member has a photo, or when an exception
     * is thrown; otherwise it returns the montage even if the chosen overload skipped drawing
     * because a scale or crop step gave null.
     */
    override fun generatePhotoBitmap(): Bitmap? {
        try {
            val contactIds = obj?.contactIds
            if (!ListUtils.isEmpty(contactIds)) {
                val grayscaleImages = SortedInsertArrayList<ContactWrapper>()
                // Which four members are chosen follows contactIds order, because the loop stops
                // at the fourth photo; their placement in tiles then follows the order the sorted
                // list holds them in.
                for (contactId in contactIds!!) {
                    val contactWrapper = ContactManager.singleton().getContactForId(contactId)
                    if (contactWrapper != null && contactWrapper.photoBitmap != null) {
                        grayscaleImages.add(contactWrapper)
                        if (grayscaleImages.size == 4) {
                            break
                        }
                    }
                }

                if (!grayscaleImages.isEmpty()) {
                    // One ARGB_8888 square of IMAGE_SIZE (36) pixels per call; every tile below is
                    // drawn into it through the canvas.
                    val montage = Bitmap.createBitmap(
                        IMAGE_SIZE,
                        IMAGE_SIZE,
                        Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(montage)
                    when (grayscaleImages.size) {

                        1 -> {
                            // A single photo fills the whole square, scaled to 36 by 36 and drawn
                            // at the origin; if scaling fails the square is returned undrawn.
                            val first = BitmapUtils.getScaledBitmap(grayscaleImages[0]!!.photoBitmap, IMAGE_SIZE, IMAGE_SIZE)
                            if (first != null) {
                                canvas.drawBitmap(first, 0f, 0f, null)
                            }
                        }

                        2 -> createMontage(
                            canvas,
                            grayscaleImages[0]!!.photoBitmap!!,
                            grayscaleImages[1]!!.photoBitmap!!
                        )

                        3 -> createMontage(
                            canvas,
                            grayscaleImages[0]!!.photoBitmap!!,
                            grayscaleImages[1]!!.photoBitmap!!,
                            grayscaleImages[2]!!.photoBitmap!!
                        )

                        4 -> createMontage(
                            canvas,
                            grayscaleImages[0]!!.photoBitmap!!,
                            grayscaleImages[1]!!.photoBitmap!!,
                            grayscaleImages[2]!!.photoBitmap!!,
                            grayscaleImages[3]!!.photoBitmap!!
                        )
                    }
                    return montage
                }
            }
        } catch (e: Exception) {
            // Errors are logged at debug level and swallowed, so callers only see a null result.
            Log.d(TAG, "Unable to create bitmap", e)
        }
        return null
    }

    override val name: String get() {
        return obj?.name ?: ""
    }

    override fun refreshData() {
        photoBitmap = null
        // reading the bitmap again regenerates it
        photoBitmap
    }

    override val compareName: String get() {
        return name
    }

    override fun compareMore(compareItem: ABWrapperBase<Group>): Int {
        // Plain String.compareTo, so ordering is case-sensitive by character code: "Zoo" sorts
        // before "apple".
        val nameComparison = name.compareTo(compareItem.name)
        return if (nameComparison == 0) {
            val id1 = obj?.groupId
            val id2 = compareItem.obj?.groupId
            // Ties on name are broken by groupId only when both ids are non-empty; two "Family"
            // groups with ids "a1" and "b2" compare negative, but a new "Family" and a saved one
            // compare equal.
            if (!id1.isNullOrEmpty() && !id2.isNullOrEmpty()) {
                id1.compareTo(id2)
            } else {
                nameComparison
            }
        } else {
            nameComparison
        }
    }

    /**
     * Stops at the first member that reports an email; ids with no contact are skipped, and a null
     * or empty id list gives false.
     */
    fun containsAtLeastOneEmail(): Boolean {
        val contactIds = obj?.contactIds
        if (!ListUtils.isEmpty(contactIds)) {
            for (contactId in contactIds!!) {
                val contactWrapper = ContactManager.singleton().getContactForId(contactId)
                if (contactWrapper != null && contactWrapper.containsAtLeastOneEmail()) {
                    return true
                }
            }
        }
        return false
    }

    val emailList: List<ABPickerItem>
        get() {
            // Builds a fresh list on every read, one picker item per resolved member with a
            // non-empty best address, in contactIds order; members without one are left out.
            val emailList: MutableList<ABPickerItem> = ArrayList()
            val contactIds = obj?.contactIds
            if (!ListUtils.isEmpty(contactIds)) {
                for (contactId in contactIds!!) {
                    val contactWrapper = ContactManager.singleton().getContactForId(contactId)
                    if (contactWrapper != null) {
                        val emailAddress = contactWrapper.bestEmailAddress
                        if (emailAddress.isNullOrEmpty()) {
                            continue
                        }
                        emailList.add(ABPickerItem(
                            ABPickerItem.ITEM_TYPE_CONTACT,
                            contactWrapper.name,
                            emailAddress,
                            contactId))
                    }
                }
            }
            return emailList
        }

    /**
     * Two photos split the square side by side. With IMAGE_SIZE 36 the crop rects are (9, 0, 18,
     * 36) and (9, 0, 17, 36), the first drawn at x 0 and the second at x 19, since 36 / 2 is
     * integer 18 plus the divider of 1. Nothing is drawn unless both scales and both crops
     * succeed.
     */
    private fun createMontage(canvas: Canvas, bm1: Bitmap, bm2: Bitmap) {
        val scaled1 = BitmapUtils.getScaledBitmap(bm1, IMAGE_SIZE, IMAGE_SIZE)
        val scaled2 = BitmapUtils.getScaledBitmap(bm2, IMAGE_SIZE, IMAGE_SIZE)
        if (scaled1 != null && scaled2 != null) {
            val cropped1 = BitmapUtils.getCroppedBitmap(scaled1, Rect(
                IMAGE_SIZE / 4,
                0,
                IMAGE_SIZE / 2,
                IMAGE_SIZE))
            val cropped2 = BitmapUtils.getCroppedBitmap(scaled2, Rect(
                IMAGE_SIZE / 4,
                0,
                IMAGE_SIZE / 2 - DIVIDER_WIDTH,
                IMAGE_SIZE))
            if (cropped1 != null && cropped2 != null) {
                canvas.drawBitmap(cropped1, 0f, 0f, null)
                canvas.drawBitmap(cropped2, IMAGE_SIZE / 2 + DIVIDER_WIDTH.toFloat(), 0f, null)
            }
        }
    }

    private fun createMontage(canvas: Canvas, bm1: Bitmap, bm2: Bitmap, bm3: Bitmap) {
        // 24 by 24 with IMAGE_SIZE 36, since 36 * 2 / 3 is 24; the right-column photos are scaled
        // to this size before the rect is shrunk below, so the insets must come after the scaling
        // calls.
        val bottomRect = Rect(0, 0, IMAGE_SIZE * 2 / 3, IMAGE_SIZE * 2 / 3)
        val scaled1 = BitmapUtils.getScaledBitmap(bm1, IMAGE_SIZE, IMAGE_SIZE)
        val scaled2 = BitmapUtils.getScaledBitmap(bm2, bottomRect.width(), bottomRect.height())
        val scaled3 = BitmapUtils.getScaledBitmap(bm3, bottomRect.width(), bottomRect.height())
        if (scaled1 != null &&
            scaled2 != null &&
            scaled3 != null) {
            // Shrinks the shared rect in place to (3, 3, 18, 18): left and top move in by 3, right
            // and bottom by 6. Both right-column crops use this same rect.
            bottomRect.left += CLIP_INSET
            bottomRect.top += CLIP_INSET
            bottomRect.right -= CLIP_INSET * 2
            bottomRect.bottom -= CLIP_INSET * 2
            val cropped1 = BitmapUtils.getCroppedBitmap(scaled1, Rect(
                IMAGE_SIZE / 4,
                0,
                IMAGE_SIZE / 2,
                IMAGE_SIZE))
            val cropped2 = BitmapUtils.getCroppedBitmap(scaled2, bottomRect)
            val cropped3 = BitmapUtils.getCroppedBitmap(scaled3, bottomRect)
            if (cropped1 != null && cropped2 != null && cropped3 != null) {
                // Left half at x -1, one pixel past the left edge; the right-column tiles sit at
                // (18, -1) and (18, 18).
                canvas.drawBitmap(cropped1, (-DIVIDER_WIDTH).toFloat(), 0f, null)
                canvas.drawBitmap(cropped2,
                    (IMAGE_SIZE / 2).toFloat(),
                    (-DIVIDER_WIDTH).toFloat(), null)
                canvas.drawBitmap(cropped3,
                    (IMAGE_SIZE / 2).toFloat(),
                    (IMAGE_SIZE / 2).toFloat(), null)
            }
        }
    }

    private fun createMontage(canvas: Canvas, bm1: Bitmap, bm2: Bitmap, bm3: Bitmap, bm4: Bitmap) {
        // All four photos are scaled to 24 by 24 from this rect before it is shrunk, as in the
        // three-photo layout.
        val rect = Rect(0, 0, IMAGE_SIZE * 2 / 3, IMAGE_SIZE * 2 / 3)
        val scaled1 = BitmapUtils.getScaledBitmap(bm1, rect.width(), rect.height())
        val scaled2 = BitmapUtils.getScaledBitmap(bm2, rect.width(), rect.height())
        val scaled3 = BitmapUtils.getScaledBitmap(bm3, rect.width(), rect.height())
        val scaled4 = BitmapUtils.getScaledBitmap(bm4, rect.width(), rect.height())
        if (scaled1 != null &&
            scaled2 != null &&
            scaled3 != null &&
            scaled4 != null) {
            // Becomes (3, 3, 18, 18) and is reused for all four crops.
            rect.left += CLIP_INSET
            rect.top += CLIP_INSET
            rect.right -= CLIP_INSET * 2
            rect.bottom -= CLIP_INSET * 2
            val cropped1 = BitmapUtils.getCroppedBitmap(scaled1, rect)
            val cropped2 = BitmapUtils.getCroppedBitmap(scaled2, rect)
            val cropped3 = BitmapUtils.getCroppedBitmap(scaled3, rect)
            val cropped4 = BitmapUtils.getCroppedBitmap(scaled4, rect)
            if (cropped1 != null &&
                cropped2 != null &&
                cropped3 != null &&
                cropped4 != null) {
                // Quadrants at (-1, -1), (18, -1), (-1, 18) and (18, 18); the negative
                // DIVIDER_WIDTH offsets push the left and top tiles one pixel off the canvas edge.
                // Nothing is drawn unless all four scales and crops succeed.
                canvas.drawBitmap(cropped1, (-DIVIDER_WIDTH).toFloat(), (-DIVIDER_WIDTH).toFloat(), null)
                canvas.drawBitmap(cropped2,
                    (IMAGE_SIZE / 2).toFloat(),
                    (-DIVIDER_WIDTH).toFloat(), null)
                canvas.drawBitmap(cropped3,
                    (-DIVIDER_WIDTH).toFloat(),
                    (IMAGE_SIZE / 2).toFloat(), null)
                canvas.drawBitmap(cropped4,
                    (IMAGE_SIZE / 2).toFloat(),
                    (IMAGE_SIZE / 2).toFloat(), null)
            }
        }
    }

    companion object {
        private const val TAG = "GroupWrapper"
        /**
         * Passed to the base by all four constructors, header rows included; isHeader, not the
         * item type, tells them apart.
         */
        private const val ITEM_TYPE = 1
        /**
         * Side in pixels of the montage and the size single and split photos are scaled to; the
         * 2/3 tile size and every draw offset derive from it, so changing it moves every tile.
         */
        private const val IMAGE_SIZE = 36
        /**
         * Pixel offset used between and around tiles when drawing.
         */
        private const val DIVIDER_WIDTH = 1
        /**
         * Pixels moved in from the left and top of a tile rect, and twice this from the right and
         * bottom.
         */
        private const val CLIP_INSET = 3
    }
}
