package com.dalvorio.sctstore.widgits

import android.content.Context
import android.util.AttributeSet
import com.youth.banner.Banner

/**
 * The product detail header banner (banner_product_detail); it adds nothing to Banner.
 */
class CustomBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Banner(context, attrs)
