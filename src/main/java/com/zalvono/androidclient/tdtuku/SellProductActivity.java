/*
 * Shows the sale details of one picture and lets the user choose the product types to sell it as,
 * then submits a new sale, an edit of an existing sale, or a close of the sale. onCreate reads the
 * picture id and mode flag from the intent, shows the loading view and asks SellProductService for
 * the picture info. The service reports back by posting messages to mHandler, whose cases update
 * the views, re-enable a button, or set RESULT_OK and finish. Checkbox toggles in the nested
 * adapter write straight into mProductTypes through onCheckedChanged, and confirmComplete reads
 * those flags to build a comma-separated id list. In edit mode that list is sent only if some flag
 * differs from the snapshot the handler took when the info arrived.
 */
package com.zalvono.androidclient.tdtuku;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.adapter.BBaseAdapter;
import com.zalvono.androidclient.tdtuku.entity.ProductType;
import com.zalvono.androidclient.tdtuku.entity.SellProductInfo;
import com.zalvono.androidclient.tdtuku.network.SellProductService;
import com.zalvono.androidclient.tdtuku.photoview.PreviewPopupWindow;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.ProgressDialogUtil;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 售卖图片
 */
public class SellProductActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Intent extra key for the mode; onCreate falls back to SELL_PRODUCT when the extra is absent.
     */
    public static final String REQUEST_FLAG = "flag";
    public static final int EDIT_PRODUCT = 876;// 编辑图片
    public static final int SELL_PRODUCT = 878;// 上传出售图片
    public static final String PIC_ID = "pic_id";
    private SellProductService mSellProductService;
    private String mPicId;
    private int mFlag;
    /**
     * The message codes below arrive as msg.what from SellProductService and are dispatched in
     * mHandler.handleMessage.
     */
    public static final int GET_PIC_INFO_SUCCESS = 23;
    public static final int GET_PIC_INFO_FAIL = 24;
    public static final int SALE_PIC_FAIL = 27;
    public static final int SALE_PIC_SUCCESS = 29;
    public static final int SALE_PIC_NO_MACTH_SIZE = 9234;// 没有符合的尺寸
    public static final int CLOSE_PIC_SUCCESS = 33;
    public static final int CLOSE_PIC_FAIL = 9239;
    public static final int EDIT_PIC_SUCCESS = 333;
    public static final int EDIT_PIC_FAIL = 9233;

    /**
     * Set only when GET_PIC_INFO_SUCCESS arrives and null before that, which is why closeProcuct,
     * confirmComplete and the icon tap check it first.
     */
    private SellProductInfo.SellProduct mSellProduct;
    /**
     * The product's own type list rather than a copy: the adapter displays it and onCheckedChanged
     * changes it, so confirmComplete sees the user's current choices.
     */
    private List<ProductType> mProductTypes;

    private TextView mOffSellProduct;
    private TextView mConfirmSellProduct;

    private ImageView mProductIcon;
    private TextView mSellerName;
    private TextView mProductQuality;
    private TextView mProductResolution;
    private ListView mListView;
    private LinearLayout mProductTypeLayout;
    private View mLoaddingLayout;
    private View mRefreshLayout;

    private View mProductInfoView;

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs on that
     * thread and may touch views directly.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SALE_PIC_SUCCESS: {// 出售成功
                    ToastUtils.myToast(SellProductActivity.this, getResources().getString(R.string.sale_procuct_success),
                            R.drawable.toast_icon_success);
                    setResult(RESULT_OK);
                    finish();
                }
                    break;
                case SALE_PIC_FAIL:
                    // Re-enables the confirm button that onClick disabled, so the user can try
                    // again.
                    mConfirmSellProduct.setClickable(true);
                    ToastUtils.show(getApplicationContext(), R.string.sale_procuct_fail);
                    break;
                case SALE_PIC_NO_MACTH_SIZE:
                    mConfirmSellProduct.setClickable(true);
                    ToastUtils.show(getApplicationContext(), R.string.pic_no_match_size);
                    break;
                case GET_PIC_INFO_SUCCESS: {
                    // msg.obj must be a SellProduct for this message; any other type throws
                    // ClassCastException here.
                    mSellProduct = (SellProductInfo.SellProduct) msg.obj;
                    mProductTypes = mSellProduct.getProductTypes();
                    // Snapshots only each type's chosen flag into new objects, so later toggles on
                    // mProductTypes leave it untouched. This runs before setData, which in sell
                    // mode clears every flag, so the snapshot keeps the server's values.
                    mOriginalProductTypes = new ArrayList<ProductType>(mProductTypes.size());
                    for (ProductType pt : mProductTypes) {
                        ProductType productType = new ProductType();
                        productType.setHasChoose(pt.isHasChoose());
                        mOriginalProductTypes.add(productType);
                    }
                    setData(mSellProduct);
                }
                    break;
                case GET_PIC_INFO_FAIL:
                    // Shows the refresh view; tapping it issues the same request again through
                    // onClick.
                    refresh();
                    break;
                case CLOSE_PIC_FAIL:
                    mOffSellProduct.setClickable(true);
                    // Closes the progress dialog that the confirm button of showDeleteDialog
                    // opened.
                    ProgressDialogUtil.closeDialog();
                    ToastUtils.show(getApplicationContext(), R.string.close_procuct_fail);
                    break;
                case CLOSE_PIC_SUCCESS:
                    ToastUtils.myToast(SellProductActivity.this,
                            getResources().getString(R.string.close_procuct_success), R.drawable.toast_icon_success);
                    ProgressDialogUtil.closeDialog();
                    mOffSellProduct.setClickable(true);
                    setResult(RESULT_OK);
                    finish();
                    break;
                case EDIT_PIC_SUCCESS:
                    ToastUtils.myToast(SellProductActivity.this, getResources().getString(R.string.edit_procuct_success),
                            R.drawable.toast_icon_success);
                    setResult(RESULT_OK);
                    finish();
                    break;
                case EDIT_PIC_FAIL:
                    mConfirmSellProduct.setClickable(true);
                    ToastUtils.show(getApplicationContext(), R.string.edit_procuct_fail);
                    break;

                default:
                    break;
            }
        }

    };
    /**
     * Index-aligned copy of the chosen flags, built in the handler from the same list, so it has
     * the same size and order as mProductTypes.
     */
    private List<ProductType> mOriginalProductTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sell_product_info);
        // The mode must be read before initView, which hides the off-sell button based on it.
        mPicId = getIntent().getStringExtra(PIC_ID);
        mFlag = getIntent().getIntExtra(REQUEST_FLAG, SELL_PRODUCT);

        // Results come back asynchronously as messages to mHandler, not as return values.
        mSellProductService = new SellProductService(getApplicationContext(), mHandler);

        // initView must run first because initData calls loadding, which uses the layouts found
        // there, and initListener needs the views to exist.
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        mProductInfoView = findViewById(R.id.layout_product_info);

        mProductIcon = (ImageView) findViewById(R.id.production_common_header_icon);
        mSellerName = (TextView) findViewById(R.id.production_common_header_name);
        mProductQuality = (TextView) findViewById(R.id.production_common_header_quality);
        mProductResolution = (TextView) findViewById(R.id.production_common_header_resolution);

        mListView = (ListView) findViewById(R.id.listview);
        mProductTypeLayout = (LinearLayout) findViewById(R.id.product_type_layout);
        // Stays hidden unless setData finds at least one product type.
        mProductTypeLayout.setVisibility(View.GONE);

        mOffSellProduct = (TextView) findViewById(R.id.product_off_sell);
        mConfirmSellProduct = (TextView) findViewById(R.id.product_cell_confirm);

        mLoaddingLayout = findViewById(R.id.progressing);
        mRefreshLayout = findViewById(R.id.refresh);

        // The off-sell button is shown for any flag other than SELL_PRODUCT.
        if (SELL_PRODUCT == mFlag) {
            mOffSellProduct.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Switches to the loading view before the request so the screen shows progress until the
        // handler calls success or refresh.
        loadding();
        mSellProductService.getSaledPicInfo(mPicId);
    }

    /**
     * 初始化事件
     */
    private void initListener() {
        mProductIcon.setOnClickListener(this);
        mOffSellProduct.setOnClickListener(this);
        mConfirmSellProduct.setOnClickListener(this);
        mRefreshLayout.setOnClickListener(this);
    }

    /**
     * 设置数据
     */
    private void setData(SellProductInfo.SellProduct product) {
        // Hides both the loading and refresh views, leaving the content visible.
        success();
        ImageLoader.getInstance().displayImage(product.getPicUrl(), mProductIcon,
                DisplayImageOptionsUtils.getDisplayImageOptions());

        mSellerName.setText(product.getSellerName());

        DecimalFormat df = new DecimalFormat("0.00");

        // Sizes below 1024 * 1024 = 1 048 576 are shown divided by 1024 with "KB"; larger ones
        // become megabytes with two decimals, e.g. 2 621 440 / 1024 / 1024 = 2.5, shown as
        // "2.50M".
        double picSize = product.getPicWeigth();
        if (picSize < 1024 * 1024) {
            mProductQuality.setText(new StringBuilder().append(product.getPicWeigth() / 1024).append("KB").toString());
        } else {
            mProductQuality.setText(new StringBuilder().append(df.format(picSize / 1024 / 1024)).append("M").toString());
        }
        mProductResolution.setText(product.getPicResolution());

        // With no types the list stays hidden and no adapter is set, so confirmComplete finds
        // nothing chosen.
        if (mProductTypes == null || mProductTypes.isEmpty()) {
            return;
        }

        // In sell mode every box starts unchecked whatever the server returned.
        if (mFlag == SELL_PRODUCT) {
            for (ProductType productType : mProductTypes) {
                productType.setHasChoose(false);
            }
        }
        mProductTypeLayout.setVisibility(View.VISIBLE);
        // The activity serves as both the preview click listener and the checkbox listener, so row
        // events land in onClick and onCheckedChanged.
        mListView.setAdapter(new ProductTyppeAdapter(this, mProductTypes, this, this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.product_off_sell: {
                // Disabled to block repeat taps while the dialog or request is pending; the cancel
                // button, CLOSE_PIC_FAIL, CLOSE_PIC_SUCCESS and onBackPressed make it clickable
                // again.
                v.setClickable(false);
                closeProcuct();
            }
                break;
            case R.id.product_cell_confirm:
                // Disabled until confirmComplete or a handler failure case makes it clickable
                // again.
                v.setClickable(false);
                confirmComplete();
                break;
            case R.id.refresh:
                loadding();
                mSellProductService.getSaledPicInfo(mPicId);
                break;
            case R.id.item_product_type_preview:
                // The adapter stores the row position in the tag in getView, so it indexes
                // mProductTypes directly.
                int position = (Integer) v.getTag();
                ProductType productType = mProductTypes.get(position);

                PreviewPopupWindow frame = new PreviewPopupWindow(this, productType.getPreviewUrl(),
                        productType.getPreviewAuthor());
                frame.showPreview(mProductInfoView);
                break;
            case R.id.production_common_header_icon:
                // Before the info has loaded there is no picture URL to preview, so the tap does
                // nothing.
                if (mSellProduct != null) {
                    PreviewPopupWindow preview = new PreviewPopupWindow(this,mSellProduct.getPicUrl(),null);
                    preview.showPicture(mProductInfoView);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 编辑取消出售图片
     */
    private void closeProcuct() {
        if (mSellProduct != null) {
            showDeleteDialog();
        }
    }

    /**
     * 删除提示框
     */
    private void showDeleteDialog() {
        // Cancel only re-enables the off-sell button; confirm shows a progress dialog and asks the
        // service to close the sale, and the handler's CLOSE_PIC cases close that dialog.
        OptionDialog dialog = new OptionDialog.Builder(this)
                .setMessage(R.string.close_product_dialog_msg)
                .setSecondButton(R.string.cancle, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mOffSellProduct.setClickable(true);
                    }
                }).setFristButton(R.string.submit, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProgressDialogUtil.showDialog(SellProductActivity.this);
                        mSellProductService.closeSale(mSellProduct.getPicId(), mSellProduct.getProductId());
                    }
                }).create(R.style.Dialog);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Restores the off-sell button before the default back handling.
        mOffSellProduct.setClickable(true);
        super.onBackPressed();
    }

    /**
     * 确认并提交表单
     */
    private void confirmComplete() {
        if (mSellProduct != null) {
            StringBuilder sb = new StringBuilder();

            // Collect the ids of types whose chosen flag is set. For example,
            // positions 0 and 2 with ids 5 and 9 give "5,9," and the trailing comma is dropped
            // below.
            for (int i = 0; i < mProductTypes.size(); i++) {
                if (mProductTypes.get(i).isHasChoose()) {
                    sb.append(mProductTypes.get(i).getProTypeId()).append(",");
                }
            }
            // A non-empty builder means at least one id was collected; removing the last character
            // drops the trailing comma.
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
                // Sell mode always submits; edit mode submits only when some chosen flag differs
                // from the snapshot.
                if (SELL_PRODUCT == mFlag) {
                    mSellProductService.salePic(mPicId, sb.toString());
                } else {
                    // Compares by index, relying on the snapshot matching mProductTypes in size
                    // and order; the first difference sends the edit and returns.
                    for (int i = 0; i < mProductTypes.size(); i++) {
                        if (mOriginalProductTypes.get(i).isHasChoose() != mProductTypes.get(i).isHasChoose()) {
                            mSellProductService.editSale(mPicId, sb.toString(), mSellProduct.getProductId());
                            return;
                        }
                    }
                    // No flag changed, so nothing is sent and the confirm button is usable again.
                    ToastUtils.show(this, R.string.product_no_changed);
                    mConfirmSellProduct.setClickable(true);
                }
            } else {
                ToastUtils.show(getApplicationContext(), R.string.please_choose_product_type);
                mConfirmSellProduct.setClickable(true);
            }
        } else {
            // Details not loaded yet, so the press is ignored apart from re-enabling the button.
            mConfirmSellProduct.setClickable(true);
        }
    }

    /**
     * 刷新状态
     */
    public void refresh() {
        // Failure state: only the refresh view is visible.
        mRefreshLayout.setVisibility(View.VISIBLE);
        mLoaddingLayout.setVisibility(View.GONE);
    }

    /**
     * 加载状态
     */
    public void loadding() {
        // Loading state: only the progress view is visible.
        mRefreshLayout.setVisibility(View.GONE);
        mLoaddingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 数据加载成功
     */
    public void success() {
        mRefreshLayout.setVisibility(View.GONE);
        mLoaddingLayout.setVisibility(View.GONE);
    }

    private SparseBooleanArray mCheckedPostions = new SparseBooleanArray();

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the row position set in getView, so the change is written to the matching
        // item in mProductTypes.
        int position = (Integer) buttonView.getTag();
        mProductTypes.get(position).setHasChoose(isChecked);
        mCheckedPostions.put(position, isChecked);
    }

    /**
     * Builds one row per product type with a name, a preview icon, a checkbox and a waiting label,
     * and routes row events to the listeners passed in.
     */
    private static class ProductTyppeAdapter extends BBaseAdapter<ProductType> {

        private CompoundButton.OnCheckedChangeListener mCheckedChangeListener;
        private LayoutInflater mInflater;
        private View.OnClickListener mClickListener;
        private int commonTextColor;
        private int waitOpenTextColor;

        public ProductTyppeAdapter(Context context, List<ProductType> productTypes, View.OnClickListener clickListener,
                CompoundButton.OnCheckedChangeListener changeListener) {
            mInflater = LayoutInflater.from(context);
            mClickListener = clickListener;
            mCheckedChangeListener = changeListener;
            // The grey color marks types that are not open and the dark color marks open ones, as
            // chosen in getView.
            waitOpenTextColor = context.getResources().getColor(R.color.text_929292);
            commonTextColor = context.getResources().getColor(R.color.text_303030);
            setListDatas(productTypes);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row only when there is no recycled view; otherwise it reuses the child
            // views cached in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.product_type_item_layout, null);

                holder.typeName = (TextView) convertView.findViewById(R.id.item_product_type_name);
                holder.preview = (ImageView) convertView.findViewById(R.id.item_product_type_preview);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_product_type_check);
                holder.waitOpen = (TextView) convertView.findViewById(R.id.item_product_type_wait);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ProductType productType = getItem(position);

            holder.typeName.setText(productType.getProType());

            // The position in the tag lets the shared click listener know which type's preview was
            // tapped.
            holder.preview.setTag(position);
            holder.preview.setOnClickListener(mClickListener);

            holder.checkBox.setTag(position);
            // The tag and listener are updated before setChecked, so on a recycled row the
            // callback that setChecked fires writes this item's own value back to its own position
            // rather than into the previous row's item.
            holder.checkBox.setOnCheckedChangeListener(mCheckedChangeListener);
            holder.checkBox.setChecked(productType.isHasChoose());

            // Types that are not open hide the checkbox and preview and show the waiting label
            // instead, so they cannot be chosen from this list.
            if (productType.isOpen()) {
                holder.typeName.setTextColor(commonTextColor);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.waitOpen.setVisibility(View.GONE);
                holder.preview.setVisibility(View.VISIBLE);
            } else {
                holder.typeName.setTextColor(waitOpenTextColor);
                holder.checkBox.setVisibility(View.GONE);
                holder.waitOpen.setVisibility(View.VISIBLE);
                holder.preview.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Holds a row's child views so recycled rows skip repeated findViewById calls.
         */
        class ViewHolder {
            TextView typeName;
            ImageView preview;
            CheckBox checkBox;
            TextView waitOpen;
        }

        @Override
        protected void setDatas(List<ProductType> datas) {

        }
    }
}
