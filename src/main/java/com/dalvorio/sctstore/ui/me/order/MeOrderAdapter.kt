/*
 * Turns a list of order records into RecyclerView rows, one row per order showing its number, a
 * status label, the first product's picture and name, the item count and a price. Callers fill the
 * list through refreshData or addData, and onBindViewHolder maps each record's status, orderType,
 * isPay, isOnline and assessStatus onto up to three action buttons. Taps are passed to the outside
 * through the OnItemClickListener set on onItemClickListener, so the listener should be set before
 * rows are tapped. The adapter keeps no other state than the list and the listener.
 */
package com.dalvorio.sctstore.ui.me.order

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jakewharton.rxbinding2.view.RxView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.BaseActivity
import java.util.concurrent.TimeUnit

/**
 * The activity is used for every string lookup and as the Glide context.
 */
class MeOrderAdapter(val activity: BaseActivity) : RecyclerView.Adapter<MeOrderAdapter.ItemViewHolder>() {
  /**
   * When null, every tap on a row or button does nothing, since each call goes through a safe
   * call.
   */
  var onItemClickListener: OnItemClickListener? = null
  /**
   * Backing list read by position in onBindViewHolder and sized by getItemCount.
   */
  var data: MutableList<MeOrderData.Body> = mutableListOf()

  /**
   * Replaces the whole list, for example when a first page is loaded again, and redraws every row.
   */
  fun refreshData(value: List<MeOrderData.Body>) {
    data.clear()
    data.addAll(value)
    notifyDataSetChanged()
  }

  /**
   * Appends a further page after the current rows; the full redraw also rebinds rows already
   * shown.
   */
  fun addData(value: List<MeOrderData.Body>) {
    data.addAll(value)
    notifyDataSetChanged()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
    val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_me_order, parent, false)
    return ItemViewHolder(view)
  }

  /**
   * Each status branch sets the label, the visibility of all three buttons and, where shown, their
   * text and click handlers; a status outside the listed values sets none of these.
   */
  override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
    val body = data[position]
//    状态 -1=已取消 0=待付款 1 待发货 2=已发货 3=申请退款 4=退款成功 100=已完成
    holder.tvNumber.text = activity.getString(R.string.order_id_and_colon) + body.orderNo // order_number订单号
    when (body.status) {//当前状态
        -1 -> {//当前订单已取消
          holder.tvType.text = activity.getString(R.string.canceled) //订单已取消
          holder.btnOperation.visibility = View.GONE  //操作栏1隐藏
          holder.btnOperation2.visibility = View.GONE //操作栏2隐藏
          holder.btnOperation3.visibility = View.GONE //取消订单栏隐藏
        }
        0 -> {//当前待付款
          // For offline orders (orderType 1) with isPay 1 the label reads as awaiting receipt,
          // with isPay 2 as failed; other nonzero isPay values set no label here, and every other
          // order gets the awaiting-payment label.
          if (body.isPay != 0 && body.orderType == 1) {
            //如果线下已付款，等待收款
            if (body.orderType == 1
                    && body.isPay == 1) holder.tvType.text = activity.getString(R.string.wait_receive_money)//待收款
            //如果线下支付失败
            else if (body.orderType == 1
                    && body.isPay == 2) holder.tvType.text = activity.getString(R.string.under_line_pay_fail)//支付失败
          } else holder.tvType.text = activity.getString(R.string.wait_pay_order) //待付款
          //操作栏1可见性
          holder.btnOperation.visibility = if (body.orderType == 1
                  && body.isPay == 1) View.GONE
          else View.VISIBLE
          //操作栏2可见性
          holder.btnOperation2.visibility = if (body.orderType == 1
                  && body.isPay == 1) View.GONE
          else View.VISIBLE
          //取消订单栏
          holder.btnOperation3.visibility = if (body.orderType == 1
                  && body.isOnline == 0 && body.isPay != 1) View.VISIBLE
          else View.GONE

          //确认按钮文本
          holder.btnOperation.text =
                  if (body.orderType == 1 && body.isOnline == 0)//线下支付的时候显示确认付款
                    // Example: orderType 1, isOnline 0, isPay 2 shows both buttons as confirm
                    // payment and payment info, plus the separate cancel button; with isPay 1 all
                    // three buttons are hidden.
                    activity.getString(R.string.confirm_pay2)
                  else activity.getString(R.string.pay_now)
          holder.btnOperation2.text =
                  if (body.orderType == 1 && body.isOnline == 0)//支付信息
                    activity.getString(R.string.payment_info)
                  else activity.getString(R.string.cancel_order)//取消订单

          // The action is picked by comparing the button's current text with the string resources,
          // so the text chosen above decides which callback runs.
          holder.btnOperation.setOnClickListener {
            if (holder.btnOperation.text == activity.getString(R.string.pay_now)) {
              onItemClickListener?.onPayClick(body.orderType, body)
            } else if (holder.btnOperation.text == activity.getString(R.string.confirm_pay2)) {
              onItemClickListener?.onConfirmPayClick(body)
            }
          }
          // Taps on the second button are throttled so only the first tap in any two-second window
          // reaches the listener.
          RxView.clicks(holder.btnOperation2).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            if (holder.btnOperation2.text == activity.getString(R.string.cancel_order)) {
              onItemClickListener?.onCancelClick(body)//取消订单
            } else if (holder.btnOperation2.text == activity.getString(R.string.payment_info)) {
              onItemClickListener?.onPaymentInfoClick(body)
            }
          }
          // The third button is shown only for orderType 1 with isOnline 0 and isPay not 1, and
          // always cancels.
          holder.btnOperation3.setOnClickListener {
            onItemClickListener?.onCancelClick(body)
          }
        }
        1 -> {//待发货
          holder.tvType.text = activity.getString(R.string.wait_send_order)//待发货
          // A refund can be requested while awaiting shipment only for orderType 2.
          holder.btnOperation.visibility = if (body.orderType == 2) View.VISIBLE else View.GONE
          holder.btnOperation2.visibility = View.GONE
          holder.btnOperation3.visibility = View.GONE
          holder.btnOperation.text = activity.getString(R.string.apply_refund)//申请退款
          holder.btnOperation.setOnClickListener {
            onItemClickListener?.onApplyRefundClick(body)
          }
        }
        2 -> {//已发货
          holder.tvType.text = activity.getString(R.string.delivered)//已发货
          // Only the first button is shown here, so the logistics text and handler on the second
          // button stay hidden.
          holder.btnOperation.visibility = View.VISIBLE
          holder.btnOperation2.visibility = View.GONE
          holder.btnOperation3.visibility = View.GONE
          holder.btnOperation.text = activity.getString(R.string.confirm_receive)//确认收货
          holder.btnOperation2.text = activity.getString(R.string.see_logistics)//查看物流
          holder.btnOperation.setOnClickListener {
            onItemClickListener?.onConfirmReceiveClick(body)
          }
          holder.btnOperation2.setOnClickListener {
            onItemClickListener?.onSeeLogisticsClick(body)
          }
        }
        3 -> {
          holder.tvType.text = activity.getString(R.string.applying_refund)//申请退款中
          holder.btnOperation.visibility = View.GONE
          holder.btnOperation2.visibility = View.GONE
          holder.btnOperation3.visibility = View.GONE
        }
        4 -> {//退款成功
          holder.tvType.text = activity.getString(R.string.refuned)//已退款
          holder.btnOperation.visibility = View.GONE
          holder.btnOperation2.visibility = View.GONE
          holder.btnOperation3.visibility = View.GONE
        }
        100 -> {//已完成
          holder.tvType.text = activity.getString(R.string.completed)//已完成
          holder.btnOperation.visibility = View.GONE
          // The share button appears only for orders other than orderType 1 whose assessStatus is
          // not 1.
          holder.btnOperation2.visibility = if (body.orderType == 1
                  || body.assessStatus == 1) View.GONE
          else View.VISIBLE
          holder.btnOperation2.text = activity.getString(R.string.Bask_in_a_single)//晒单
          holder.btnOperation2.setOnClickListener {
            onItemClickListener?.onEvaluateClick(body)
          }
          holder.btnOperation3.visibility = View.GONE
        }
    }

    // With an empty goods list, null is passed to Glide as the image source.
    Glide.with(activity).load(body.goods.firstOrNull()?.icon).into(holder.ivProduct)
    // orderType 1 and 2 show the total with a currency sign, orderType 4 shows it followed by the
    // points label; any other type leaves the badge and price as they were.
    when (body.orderType) {
      1 -> {//专属商品
        holder.ivProductType.visibility = View.VISIBLE
        holder.ivProductType.setImageResource(R.drawable.exclusive)
        holder.tvPrice.text = "¥${body.total.toPlainString()}"
      }
      2 -> {
        holder.ivProductType.visibility = View.INVISIBLE
        holder.tvPrice.text = "¥${body.total.toPlainString()}"
      }
      4 -> {//积分商品
        holder.ivProductType.visibility = View.VISIBLE
        holder.ivProductType.setImageResource(R.drawable.integral)
        holder.tvPrice.text = body.total.toPlainString() + activity.getString(R.string.integral)
      }
    }
    holder.tvName.text = body.goods.firstOrNull()?.name
    // The item count is the number of goods entries, not a sum of quantities; three goods entries
    // fill the format with "3".
    holder.tvAmount.text = String.format(activity.getString(R.string.total_product), body.goods.size.toString())
    // A tap anywhere on the row container reports the whole order.
    holder.clContainer.setOnClickListener {
      onItemClickListener?.onContainerClick(body)
    }
  }

  override fun getItemCount(): Int = data.size

  /**
   * Looks up each child view once, when the row is created, so binding only sets values.
   */
  class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvNumber: TextView = itemView.findViewById(R.id.tv_order_number)//单号
    val tvType: TextView = itemView.findViewById(R.id.tv_order_type)//状态
    val tvName: TextView = itemView.findViewById(R.id.tv_name)//产品名称
    val tvAmount: TextView = itemView.findViewById(R.id.tv_amount)//产品数量
    val tvPrice: TextView = itemView.findViewById(R.id.tv_price)//价格
    val btnOperation: TextView = itemView.findViewById(R.id.btn_operation)//按钮1
    val btnOperation2: TextView = itemView.findViewById(R.id.btn_operation2)//按钮2
    val btnOperation3: TextView = itemView.findViewById(R.id.btn_operation3)//按钮3
    val ivProduct: ImageView = itemView.findViewById(R.id.iv_product)//产品图示
    val ivProductType: ImageView = itemView.findViewById(R.id.iv_product_type)//产品类型
    val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_container)//列表container
  }

  /**
   * Implemented by the host screen; each method receives the order record of the row that was
   * tapped.
   */
  interface OnItemClickListener {
    /**
     * Receives the orderType so the host can choose how to pay for orderType 1, 2 or 4 orders.
     */
    fun onPayClick(orderType: Int, value: MeOrderData.Body)
    //支付信息
    fun onPaymentInfoClick(value: MeOrderData.Body)
    //确认支付
    fun onConfirmPayClick(value: MeOrderData.Body)
    //取消订单
    fun onCancelClick(value: MeOrderData.Body)
    //申请退款
    fun onApplyRefundClick(value: MeOrderData.Body)
    //确认收货
    fun onConfirmReceiveClick(value: MeOrderData.Body)
    //查看物流
    fun onSeeLogisticsClick(value: MeOrderData.Body)
    //评价
    fun onEvaluateClick(value: MeOrderData.Body)
    //点击条目
    fun onContainerClick(value: MeOrderData.Body)
  }

}
