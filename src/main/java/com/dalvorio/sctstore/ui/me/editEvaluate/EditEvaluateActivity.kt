/*
 * Lets the user review one ordered product with text, a star rating and up to eight photos. Photos
 * picked in the EasyPhotos album fill eight fixed slots, and each slot has a delete button. On
 * submit without photos, the review is sent at once. With photos, each one is compressed in turn,
 * then all are uploaded together, and the photosData observer sends the review with the returned
 * image strings. The submitData observer opens the success screen and closes this one. The order
 * of selectPhotos drives slot display, preview position, compression order and upload order.
 */
package com.dalvorio.sctstore.ui.me.editEvaluate

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.dalvorio.common.utils.PackgeInfoUtil
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.imagebrowser.Mango
import com.dalvorio.imagebrowser.MultiplexImage
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.helper.EasyPhotoGlideEngine
import com.dalvorio.sctstore.ui.me.evaluateSuccess.EvaluateSuccessActivity
import com.dalvorio.sctstore.utils.UiUtil
import id.zelory.compressor.Compressor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_edit_evaluate.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 评价商品
 */
class EditEvaluateActivity : BaseActivity() {

    private var orderDetailId = ""
    private var productImageUrl = ""
    /**
     * Parallel to ivDeletes and selectPhotos: slot i shows selectPhotos[i] and pairs with delete
     * button i, so both lists need the same eight entries.
     */
    private var ivImages: MutableList<ImageView> = mutableListOf()
    private var ivDeletes: MutableList<ImageView> = mutableListOf()
    private var editEvaluateProductViewModel: EditEvaluateProductViewModel? = null
    var selectPhotos: MutableList<Photo> = mutableListOf() //选中的图片
    /**
     * Gets one part per compressed photo, in selection order, and is cleared at each submit so a
     * retry does not resend parts from an earlier attempt.
     */
    private val uploadImageFiles: MutableList<MultipartBody.Part> = arrayListOf() // 图片

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        orderDetailId = intent.getStringExtra(ORDER_ID)
        productImageUrl = intent.getStringExtra(PRODUCT_IMAGE_URL)
        initToolbar()
        initViewModel()
        Glide.with(this).load(productImageUrl).into(iv_product)
        ivImages.add(iv_update_image1)
        ivImages.add(iv_update_image2)
        ivImages.add(iv_update_image3)
        ivImages.add(iv_update_image4)
        ivImages.add(iv_update_image5)
        ivImages.add(iv_update_image6)
        ivImages.add(iv_update_image7)
        ivImages.add(iv_update_image8)
        ivDeletes.add(iv_delete1)
        ivDeletes.add(iv_delete2)
        ivDeletes.add(iv_delete3)
        ivDeletes.add(iv_delete4)
        ivDeletes.add(iv_delete5)
        ivDeletes.add(iv_delete6)
        ivDeletes.add(iv_delete7)
        ivDeletes.add(iv_delete8)
        // refreshPhotos sets isSelected only on slots that hold a photo. A filled slot opens the
        // preview of all chosen photos at its index. An empty slot opens the album with the
        // current selection preloaded, under request code 1000.
        for (index in ivImages.indices) {
            ivImages[index].setOnClickListener {
                if (it.isSelected) {
                    //查看照片
                    val multiplexImages = arrayListOf<MultiplexImage>()
                    selectPhotos.forEach { photo ->
                        multiplexImages.add(MultiplexImage(photo.path, 1))
                    }
                    Mango.setImages(multiplexImages)
                    Mango.setPosition(index)
                    Mango.open(this)
                } else {
                    //选择照片
                    val albumBuilder = EasyPhotos.createAlbum(this, true, EasyPhotoGlideEngine.instance)
                            .setFileProviderAuthority("${PackgeInfoUtil.getAppPackgeName(this)}.provider")
                    albumBuilder.setSelectedPhotos(selectPhotos as ArrayList<Photo>)
                            .setGif(false)//是否显示gif图片
                            .setCount(8)//最大数量
                            .setPuzzleMenu(false)//是否显示拼图菜单
                            .start(1000)
                }
            }
        }
        for (index in ivDeletes.indices) {
            ivDeletes[index].setOnClickListener {
                // Removing shifts later photos down one slot. For example, with three photos,
                // deleting index 0 moves photos 1 and 2 into slots 0 and 1, and refreshPhotos puts
                // the plus icon in slot 2.
                if (index < selectPhotos.size) {
                    selectPhotos.removeAt(index)
                    refreshPhotos()
                }
            }
        }
        btn_submit?.setOnClickListener {
            // Trimmed, so a review of only whitespace is rejected.
            val evaluate = et_evaluate?.text?.trim()
            if (evaluate.toString().isEmpty()) {
                ToastUtil.showToast(App.appContext, getString(R.string.hint_product_evaluate))
                return@setOnClickListener
            }
            // Hidden again by the isComplete observer or by the compression error handler.
            UiUtil.showLoading(this)
            if (selectPhotos.size > 0) {
                //先上传图片
                uploadImageFiles.clear()
                compressAndUploadImages(0)
            } else {
                val map = HashMap<String, String>()
                map["orderDetailId"] = orderDetailId
                map["content"] = evaluate.toString()
                // The rating is truncated, so 3.5 stars is sent as "3".
                map["score"] = rb_star?.rating?.toInt().toString()
                editEvaluateProductViewModel?.submitEvaluateProduct(map, this)
            }
        }
    }

    /**
     * 压缩并上传图片
     */
    private fun compressAndUploadImages(index: Int) {
        // An index outside the selection does nothing. Each success adds a part and recurses to
        // the next index, or after the last photo (at most the eighth) hands the whole list to
        // upLoadMultiImage. With three photos the chain runs 0, 1, 2, then uploads three parts.
        if (index in selectPhotos.indices) {
            Compressor(this)
                    .setMaxWidth(720)
                    .setMaxHeight(1280)
                    .setQuality(90)
                    .compressToFileAsFlowable(File(selectPhotos[index].path))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Each compressed file, at most 720x1280 at quality 90, is sent under the
                        // form field "files" with its own name.
                        val requestBody = RequestBody.create(MediaType.parse("image/jpeg"), it)
                        val part = MultipartBody.Part.createFormData("files", it.name, requestBody)
                        uploadImageFiles.add(part)
                        if (index + 1 < 8 && index + 1 < selectPhotos.size) {
                            //继续压缩下一张
                            compressAndUploadImages(index + 1)
                        } else {
                            //开始上传
                            editEvaluateProductViewModel?.upLoadMultiImage(uploadImageFiles, this@EditEvaluateActivity)
                        }
                    }, {
                        // A failed compression ends the chain here. No upload or submit happens,
                        // so the user is told and has to press submit again.
                        UiUtil.hideLoading()
                        ToastUtil.showToast(App.appContext, getString(R.string.compress_image_fail))
                    })
        }
    }

    private fun initViewModel() {
        editEvaluateProductViewModel = ViewModelProviders.of(this).get(EditEvaluateProductViewModel::class.java)
        //上传图片视图模型
        editEvaluateProductViewModel?.photosData?.observe(this, Observer {
            val map = HashMap<String, String>()
            map["orderDetailId"] = orderDetailId
            val evaluate = et_evaluate?.text?.trim()
            map["content"] = evaluate.toString()
            map["score"] = rb_star?.rating?.toInt().toString()
            var imgsStr = StringBuilder()
            it?.data?.indices?.forEach { index ->
                if (index == 0)
                    imgsStr.append(it.data[index])
                else
                    imgsStr.append(";").append(it.data[index])
            }
            map["imgs"] = imgsStr.toString()
            editEvaluateProductViewModel?.submitEvaluateProduct(map, this)
        })
        //提交评价视图模型
        editEvaluateProductViewModel?.submitData?.observe(this, Observer {
            // finish removes this editor, so going back from the success screen does not return to
            // it.
            EvaluateSuccessActivity.start(this, it?.data.toString())
            finish()
        })
        editEvaluateProductViewModel?.isComplete?.observe(this, Observer {
            UiUtil.hideLoading()
        })
    }

    /**
     * 收到照片选择结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker keeps the photos already chosen. The requestCode is not checked.
        if (resultCode != Activity.RESULT_OK) return
        // The album was opened with the selection preloaded, so its result replaces the whole list
        // rather than being added to it. A missing extra gives an empty list, which clears every
        // slot.
        val photos = data?.getParcelableArrayListExtra<Photo>(EasyPhotos.RESULT_PHOTOS) ?: arrayListOf()
        selectPhotos.clear()
        selectPhotos.addAll(photos)
        refreshPhotos()
    }

    /**
     * 刷新图片列表
     */
    fun refreshPhotos() {
        // Each slot is first reset to hidden, unselected and blank, then re-filled. With two
        // photos, slots 0 and 1 show them with delete buttons, slot 2 shows the plus icon, and
        // slots 3 to 7 stay hidden. With eight photos no plus slot is shown.
        for (index in ivImages.indices) {
            ivImages[index].isSelected = false
            ivImages[index].visibility = View.INVISIBLE
            ivDeletes[index].visibility = View.INVISIBLE
            ivImages[index].setImageResource(R.drawable.shape_round_white1)
            if (index < selectPhotos.size) {
                //首先添加选中图片
                ivImages[index].isSelected = true
                ivImages[index].visibility = View.VISIBLE
                ivDeletes[index].visibility = View.VISIBLE
                Glide.with(this).load(File(selectPhotos[index].path)).into(ivImages[index])
                //然后在下一个位置显示加号
            } else if (index == selectPhotos.size) {
                ivImages[index].visibility = View.VISIBLE
                ivImages[index].setImageResource(R.drawable.figure)
            }
        }
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener { finish() }
        tv_toolbar_title?.text = getString(R.string.Bask_in_a_single)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_evaluate
    }

    companion object {
        /**
         * Intent extra keys, read back in initView.
         */
        private const val ORDER_ID = "ORDER_ID"
        private const val PRODUCT_IMAGE_URL = "PRODUCT_IMAGE_URL"

        fun start(context: Context?, orderDetailId: String, productImageUrl: String) {
            // A null context makes start return without launching anything.
            val intent = Intent(context ?: return, EditEvaluateActivity::class.java)
            intent.putExtra(ORDER_ID, orderDetailId)
            intent.putExtra(PRODUCT_IMAGE_URL, productImageUrl)
            context.startActivity(intent)
        }
    }
}
