/*
 * Builds one collapsible section for a single purchase type: a header with the type name and
 * price, and a content part, hidden at first, that holds two grids of supported specification and
 * material options plus a preview image. Tapping the header of a supported type animates the
 * content open or shut. Opening writes the type id into the shared ProductSpecRemember singleton,
 * asks the LayoutCollapse listener to close other sections, selects the first supported entry in
 * each grid and shows the price for the key the singleton builds. Grid taps store the chosen id in
 * the same singleton and look up the price again, and closing resets the singleton and clears
 * every selection and price.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.ProductEntity;
import com.zalvono.androidclient.tdtuku.entity.ProductSpecRemember;
import com.zalvono.androidclient.tdtuku.listener.LayoutCollapse;
import com.zalvono.androidclient.tdtuku.listener.ProductPriceChangeListener;
import com.zalvono.androidclient.tdtuku.listener.ReceiverInfoSwitch;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @discription Type布局
 */

public class ProductBuyTypeLayout extends LinearLayout implements Animation.AnimationListener {

    private static final String TAG = ProductBuyTypeLayout.class.getSimpleName();

    //构造参数
    private Context context;

    /**
     * The type this section shows; its getProTypeId value keys the model and material maps and is
     * the shopping value stored in the singleton.
     */
    private ProductEntity.PurchaseType purchaseType;
    /**
     * Source of the model, material and price ("other") maps that every lookup in this class
     * reads.
     */
    private ProductEntity productEntity;// 总数据
    private ProductPriceChangeListener priceChangeListener;

    //动画相关变量
    private ViewStretchAnimation mCollapseAnim;
    private ViewStretchAnimation mExpandableAnim;
    /**
     * Set by onAnimationStart and cleared by onAnimationEnd; while true, header taps and show/hide
     * calls are ignored.
     */
    private Boolean mIsAnimationRunning = false;
    /**
     * Changed only on the last frame of an animation, so during a running expand or collapse
     * isOpened still reports the earlier state.
     */
    private Boolean mIsOpened = false;
    /**
     * Milliseconds, shared by both the expand and the collapse animation.
     */
    private Integer mDuration = 500;

    //头部，内容部分
    private ViewGroup mHeaderRelativeLayout, mContentRelativeLayout;
    //头部价格相关
    private TextView productPrice, product_price_old;

    private View priceContent;

    //规格，材质
    private MGridView specificationGirdView, materialGridView;
    private ImageView prview;
    //数据adapter
    private SpecificationAdapter specificationAdapter;
    private MaterialAdapter materialAdapter;


    private CheckBox product_frame_check;

    /**
     * Must be set before the first expand, which calls it with no null check.
     */
    private LayoutCollapse layoutCollapseListener;
    private ReceiverInfoSwitch receiverInfoListener;

    /**
     * init runs at once, so purchaseType and productEntity must already be non-null; grid taps do
     * nothing while priceChangeListener is null.
     */
    public ProductBuyTypeLayout(Context context, ProductEntity.PurchaseType purchaseType,
                                ProductEntity productEntity, ProductPriceChangeListener priceChangeListener) {
        super(context);
        this.context = context;
        this.purchaseType = purchaseType;
        this.productEntity = productEntity;
        this.priceChangeListener = priceChangeListener;
        init();
    }

    /**
     * Order matters: initData fills views found in initView, initAnimation measures the content
     * after the grids hold their data, and the listeners are attached last.
     */
    private void init() {
        initView();
        initData();
        initAnimation();
        initListener();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);

        // Inflated with no parent, so explicit layout params are given before adding it.
        mHeaderRelativeLayout = (ViewGroup) View.inflate(context, R.layout.product_frame_type_header_layout, null);
        mHeaderRelativeLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mHeaderRelativeLayout);

        productPrice = (TextView) mHeaderRelativeLayout.findViewById(R.id.product_price);
        product_price_old = (TextView) mHeaderRelativeLayout.findViewById(R.id.product_price_old);
        priceContent = mHeaderRelativeLayout.findViewById(R.id.priceContent);

        mContentRelativeLayout = (ViewGroup) View.inflate(context, R.layout.view_content, null);
        mContentRelativeLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mContentRelativeLayout);
        // The content starts hidden; expand and collapse switch it between VISIBLE and GONE.
        mContentRelativeLayout.setVisibility(View.GONE);
        specificationGirdView = (MGridView) mContentRelativeLayout.findViewById(R.id.specifications);
        materialGridView = (MGridView) mContentRelativeLayout.findViewById(R.id.material);
        prview = (ImageView) mContentRelativeLayout.findViewById(R.id.shoppingPrivew);

    }

    private void initData() {


        //文字
        TextView buyName = (TextView) mHeaderRelativeLayout.findViewById(R.id.product_buy_type_name);
        product_frame_check = (CheckBox) mHeaderRelativeLayout.findViewById(R.id.product_frame_check);
        buyName.setText(purchaseType.getProType());

        // 规格信息
        Map<String, List<ProductEntity.ProductModels>> map = productEntity.getData().getProductModels();
        // Null when the type has no models; the grid then keeps no adapter, so it stays empty and
        // its item listener never fires.
        List<ProductEntity.ProductModels> s = map.get(purchaseType.getProTypeId());

        if (s != null && s.size() > 0) {
            if (specificationAdapter == null) {
                specificationAdapter = new SpecificationAdapter(context);
            }
            // The adapter gets only supported entries, so its list can be empty even when s is
            // not.
            specificationAdapter.setData(filterNoSupportModel(s));
            specificationGirdView.setAdapter(specificationAdapter);
        }

        // 材质信息
        List<ProductEntity.ProductMaterial> materials = productEntity.getData().getProductMaterial().get(purchaseType.getProTypeId());

        if (materials != null && materials.size() > 0) {
            if (materialAdapter == null) {
                materialAdapter = new MaterialAdapter(context);
            }
            // The adapter is attached before its data here, unlike the specification grid; setData
            // calls notifyDataSetChanged, so either order shows the rows.
            materialGridView.setAdapter(materialAdapter);
            materialAdapter.setData(filterNoSupportMaterial(materials));
        }

    }

    private void initAnimation() {
        // Measured once, while still GONE, with UNSPECIFIED in both directions, so targetHeight is
        // the content's natural height at build time and both animations reuse it.
        mContentRelativeLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int targetHeight = mContentRelativeLayout.getMeasuredHeight();


        mExpandableAnim = new ViewStretchAnimation(mContentRelativeLayout, true, targetHeight);
        mExpandableAnim.setDuration(mDuration);
        mExpandableAnim.setAnimationListener(this);

        mCollapseAnim = new ViewStretchAnimation(mContentRelativeLayout, false, targetHeight);
        mCollapseAnim.setAnimationListener(this);
        mCollapseAnim.setDuration(mDuration);
    }

    private void initListener() {
        // Unsupported types get no header click handler, so their content can only be opened
        // through showContentLayout.
        if (purchaseType.isSupport()) {
            mHeaderRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mIsAnimationRunning) {
                        if (mContentRelativeLayout.getVisibility() == View.VISIBLE) {
                            collapse(mContentRelativeLayout);
                            // setSelected is the View method on this whole section, not a grid
                            // selection.
                            setSelected(false);
                        } else {
                            expand(mContentRelativeLayout);
                            setSelected(true);
                        }
                    }
                }
            });
        }
        specificationGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows come from the filtered list, so position indexes supported entries only; a
                // tap on an entry that is already selected is ignored.
                ProductEntity.ProductModels pm = (ProductEntity.ProductModels) parent.getAdapter().getItem(position);

                if (priceChangeListener != null && pm.isSupport() && !pm.isSelected()) {
                    ProductSpecRemember.getInstance().changePicSizeValue(pm.getProModelId());
                    // Here the listener hears of the change before this section refreshes its
                    // price; the material handler refreshes first and notifies after.
                    priceChangeListener.priceChange();
                    // 获取价格信息
                    findAndSetPrice(null);

                    ((SpecificationAdapter) parent.getAdapter()).clearAllSelected();
                    pm.setSelected(true);
                    ((SpecificationAdapter) parent.getAdapter()).notifyDataSetChanged();
                }
            }
        });

        materialGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ProductEntity.ProductMaterial pm = (ProductEntity.ProductMaterial) parent.getAdapter().getItem(position);
                if (priceChangeListener != null && pm.isSupport() && !pm.isSelected()) {
                    ProductSpecRemember.getInstance().changePicModelValue(pm.getProMaterialId());
                    // 获取价格信息
                    findAndSetPrice(null);
                    priceChangeListener.priceChange();

                    ((MaterialAdapter) parent.getAdapter()).clearAllSelected();
                    pm.setSelected(true);
                    ((MaterialAdapter) parent.getAdapter()).notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The first changeShoppingValue runs before the other sections close; their collapse calls
     * initValue on the same singleton, which is why setDefault writes the type id again
     * afterwards.
     */
    private void expand(final View v) {
        // 赋值产品类型
        ProductSpecRemember.getInstance().changeShoppingValue(purchaseType.getProTypeId());
        //通知其他需要关闭
        layoutCollapseListener.itemExpandable(purchaseType.getProTypeId());

        // 设置默认值
        setDefault();

        // Height goes to zero before the view becomes visible so the first frame does not draw it
        // at full size; the animation then grows it.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        // Drops any animation still attached to the content before the expand starts.
        v.clearAnimation();
        v.startAnimation(mExpandableAnim);
    }

    /**
     * @Title: setDefault
     * @Description: 设置默认值
     * @return: void
     */
    private void setDefault() {
        ProductSpecRemember.getInstance().changeShoppingValue(purchaseType.getProTypeId());
        // 规格信息
        Map<String, List<ProductEntity.ProductModels>> map = productEntity.getData().getProductModels();
        List<ProductEntity.ProductModels> s = map.get(purchaseType.getProTypeId());

        if (s != null && (s = filterNoSupportModel(s)).size() > 0) {
            // The first supported entry becomes the default, and its id is stored so that the
            // search key is complete.
            ProductEntity.ProductModels f = s.get(0);
            if (f != null) {
                f.setSelected(true);
                // 同时存
                ProductSpecRemember.getInstance().changePicSizeValue(f.getProModelId());
            }
        }

        // 材质信息
        List<ProductEntity.ProductMaterial> materials = productEntity.getData().getProductMaterial().get(purchaseType.getProTypeId());

        if (materials != null && (materials = filterNoSupportMaterial(materials)).size() > 0) {
            ProductEntity.ProductMaterial f = materials.get(0);
            if (f != null) {
                f.setSelected(true);
                // 同时存
                ProductSpecRemember.getInstance().changePicModelValue(f.getProMaterialId());
            }
        }

        // The selection flags changed on shared objects, so the grids are redrawn to show them.
        if (specificationAdapter != null) {
            specificationAdapter.notifyDataSetChanged();
        }
        if (materialAdapter != null) {
            materialAdapter.notifyDataSetChanged();
        }

        // 设置价格
        findAndSetPrice(null);

        if (priceChangeListener != null) {
            priceChangeListener.priceChange();
        }

        if (receiverInfoListener != null) {
            receiverInfoListener.switchLayoutByStatus(true);
        }
    }

    /**
     * Also called by ProductSpecificationLayout to close this section when another one opens. Only
     * the height change waits for the animation; the singleton reset, the cleared selections and
     * the cleared price happen at once.
     */
    public void collapse(final View v) {
        v.clearAnimation();
        v.startAnimation(mCollapseAnim);
        // Resets the shared singleton, so the search key built after this no longer holds this
        // section's choices.
        ProductSpecRemember.getInstance().initValue();
        // 删除历史
        productPrice.setText("");
        product_price_old.setText("");

        if (specificationAdapter != null) {
            specificationAdapter.clearAllSelected();
            specificationAdapter.notifyDataSetChanged();
        }
        if (materialAdapter != null) {
            materialAdapter.clearAllSelected();
            materialAdapter.notifyDataSetChanged();
        }

        priceChangeListener.priceChange();
        ImageLoader.getInstance().displayImage("", prview);


        if (receiverInfoListener != null) {
            receiverInfoListener.switchLayoutByStatus(false);
        }
    }

    /**
     * True once an expand animation has reached its last frame, false after a collapse has
     * finished.
     */
    public Boolean isOpened() {
        return mIsOpened;
    }

    /**
     * Unlike a header tap, this does not call setSelected on the section.
     */
    public void showContentLayout() {
        if (!mIsAnimationRunning) {
            expand(mContentRelativeLayout);
        }
    }

    public void hideContentLayout() {
        if (!mIsAnimationRunning) {
            collapse(mContentRelativeLayout);
        }
    }

    public ViewGroup getHeaderRelativeLayout() {
        return mHeaderRelativeLayout;
    }

    public ViewGroup getContentRelativeLayout() {
        return mContentRelativeLayout;
    }

    /**
     * Animates the content height frame by frame. With a target of 300 px at interpolatedTime 0.5,
     * both an expand and a collapse set 150. On the final frame an expand switches to WRAP_CONTENT
     * and a collapse reaches 0 and hides the view.
     */
    private class ViewStretchAnimation extends Animation {

        View v;
        int mTargetHeight;
        boolean mIsOPen;

        public ViewStretchAnimation(View v, boolean isOpen, int targetHeight) {
            this.v = v;
            this.mIsOPen = isOpen;
            this.mTargetHeight = targetHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            if (interpolatedTime == 1) {
                // Writes the outer mIsOpened so isOpened reflects the direction of the animation
                // that just finished.
                mIsOpened = mIsOPen;
                if (!mIsOPen) {
                    v.setVisibility(View.GONE);
                }
            }
            if (mIsOPen) {
                // Ending with WRAP_CONTENT instead of the measured height lets the content grow if
                // the grids hold more than they did when measured.
                v.getLayoutParams().height = interpolatedTime == 1 ? LayoutParams.WRAP_CONTENT : (int) (mTargetHeight * interpolatedTime);
            } else {
                v.getLayoutParams().height = mTargetHeight - (int) (mTargetHeight * interpolatedTime);
            }
            // Height changes on layout params take effect only after a new layout pass.
            v.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework the animation changes the view's bounds and not only its
            // drawing.
            return true;
        }

        public void setmTargetHeight(int mTargetHeight) {
            this.mTargetHeight = mTargetHeight;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing this flag lets header taps and show/hide calls take effect again.
        mIsAnimationRunning = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        mIsAnimationRunning = true;
    }

    public void setLayoutCollapseListener(LayoutCollapse layoutCollapseListener) {
        this.layoutCollapseListener = layoutCollapseListener;
    }

    /**
     * A null or empty key uses the key built by the singleton; any other key is looked up as
     * given. The price and preview are cleared first, so when no entry matches they stay blank.
     */
    public void findAndSetPrice(String key) {
        productPrice.setText("");
        product_price_old.setText("");
        ImageLoader.getInstance().displayImage("", prview);

        ProductEntity.Other other = null;
        if (key == null || StringUtils.isEmpty(key)) {
            // 规格讯息
            String s = ProductSpecRemember.getInstance().buildSearchKey();

            other = productEntity.getData().getOther().get(s);
        } else {
            other = productEntity.getData().getOther().get(key);
        }

        if (other != null) {
            String oldPrice = other.getOriginalPrice();
            String curPrice = other.getPrice();

            // The old price is hidden when either price is empty or both are equal. For example,
            // original 99 and current 79 take the else branch and show both, with the old price
            // struck through.
            if (StringUtils.isEmpty(oldPrice) || StringUtils.isEmpty(curPrice) || oldPrice.equals(curPrice)) {
                // INVISIBLE, not GONE, keeps the old-price slot's space so the header layout does
                // not shift.
                product_price_old.setVisibility(View.INVISIBLE);
                // 设置不同的颜色
                String s2 = context.getResources().getString(R.string.pic_price_item, "#929292", "#FF5A00", other.getPrice());
                productPrice.setText(Html.fromHtml(s2));
                ImageLoader.getInstance().displayImage(other.getPreviewUrl(), prview);
            } else {
                product_price_old.setVisibility(View.VISIBLE);
                // 设置不同的颜色
                String s = context.getResources().getString(R.string.pic_price_old, "#929292", other.getOriginalPrice());
                product_price_old.setText(Html.fromHtml(s));
                // The strike-through flag is ORed into the paint and stays set on later calls.
                product_price_old.getPaint().setFlags(product_price_old.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                // 设置不同的颜色
                String s2 = context.getResources().getString(R.string.pic_price_item, "#929292", "#FF5A00", other.getPrice());
                productPrice.setText(Html.fromHtml(s2));
                ImageLoader.getInstance().displayImage(other.getPreviewUrl(), prview);
            }
        }
    }

    public void setReceiverInfoListener(ReceiverInfoSwitch receiverInfoListener) {
        this.receiverInfoListener = receiverInfoListener;
    }

    /**
     * View holder shared by both adapters: the specification rows use the first three fields and
     * the material rows use materialName.
     */
    class HoldeView {
        TextView specName;
        TextView frameSize;
        TextView picSize;

        TextView materialName;

    }

    /**
     * Adapter for the model grid; its list holds the same entry objects that setDefault and the
     * click handler mark as selected.
     */
    public class SpecificationAdapter extends BaseAdapter {

        List<ProductEntity.ProductModels> data;

        Context context;

        public SpecificationAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reports no rows until setData has been called.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductEntity.ProductModels pm = data.get(position);
            HoldeView holdeView = null;
            // A new row is inflated only when no recycled view is offered; recycled rows keep
            // their holder in the tag.
            if (convertView == null) {
                holdeView = new HoldeView();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.item_product_spec, null);
                holdeView.specName = (TextView) convertView.findViewById(R.id.specName);
                holdeView.frameSize = (TextView) convertView.findViewById(R.id.frameSize);
                holdeView.picSize = (TextView) convertView.findViewById(R.id.picSize);
                convertView.setTag(holdeView);
            } else {
                holdeView = (HoldeView) convertView.getTag();
            }

            holdeView.specName.setText(pm.getProModel());
            // Both size labels are hidden when either value is empty, so the row never shows just
            // one of them.
            if (StringUtils.isEmpty(pm.getFrameSize()) || StringUtils.isEmpty(pm.getPicSize())) {
                holdeView.frameSize.setVisibility(View.INVISIBLE);
                holdeView.picSize.setVisibility(View.INVISIBLE);
            } else {
                holdeView.frameSize.setVisibility(View.VISIBLE);
                holdeView.picSize.setVisibility(View.VISIBLE);
                holdeView.frameSize.setText(context.getResources().getString(R.string.product_frame_size, pm.getFrameSize()));
                holdeView.picSize.setText(context.getResources().getString(R.string.product_pic_size, pm.getPicSize()));
            }
            // This class passes only filtered lists in, so every row is supported and the second
            // branch covers each unselected row.
            if (pm.isSelected() && pm.isSupport()) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.product_spec_selected_color));
                holdeView.specName.setTextColor(context.getResources().getColor(R.color.white));
                holdeView.frameSize.setTextColor(context.getResources().getColor(R.color.white));
                holdeView.picSize.setTextColor(context.getResources().getColor(R.color.white));
            } else if (pm.isSupport()) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
                holdeView.specName.setTextColor(context.getResources().getColor(R.color.rgb_7a7a7a));
                holdeView.frameSize.setTextColor(context.getResources().getColor(R.color.rgb_7a7a7a));
                holdeView.picSize.setTextColor(context.getResources().getColor(R.color.rgb_7a7a7a));
            }

            return convertView;
        }

        /**
         * Keeps the given list itself, so changes to its entries show on the next redraw.
         */
        public void setData(List<ProductEntity.ProductModels> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        /**
         * Only clears the flags; callers must call notifyDataSetChanged to redraw, and data must
         * already be set.
         */
        public void clearAllSelected() {
            for (ProductEntity.ProductModels pm : data) {
                pm.setSelected(false);
            }
        }
    }

    /**
     * Same pattern as SpecificationAdapter, for the material grid, with one name per row.
     */
    public class MaterialAdapter extends BaseAdapter {

        List<ProductEntity.ProductMaterial> data;

        Context context;

        public MaterialAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reports no rows until setData has been called.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductEntity.ProductMaterial pm = data.get(position);
            HoldeView holdeView = null;
            if (convertView == null) {
                holdeView = new HoldeView();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_product_material, null);
                holdeView.materialName = (TextView) convertView.findViewById(R.id.materialName);
                convertView.setTag(holdeView);
            } else {
                holdeView = (HoldeView) convertView.getTag();
            }

            holdeView.materialName.setText(pm.getProMaterial());

            if (pm.isSelected() && pm.isSupport()) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.product_spec_selected_color));
                holdeView.materialName.setTextColor(context.getResources().getColor(R.color.white));

            } else if (pm.isSupport()) {

                convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
                holdeView.materialName.setTextColor(context.getResources().getColor(R.color.rgb_7a7a7a));

            }
            return convertView;
        }

        public void setData(List<ProductEntity.ProductMaterial> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        /**
         * Only clears the flags; callers redraw with notifyDataSetChanged, and data must already
         * be set.
         */
        public void clearAllSelected() {
            for (ProductEntity.ProductMaterial pm : data) {
                pm.setSelected(false);
            }
        }
    }

    /**
     * Returns a new list holding the supported entries in their original order; the entries are
     * the same objects, so selection flags set through the result also change the source. The
     * input must not be null.
     */
    public List<ProductEntity.ProductModels> filterNoSupportModel(List<ProductEntity.ProductModels> s) {
        List<ProductEntity.ProductModels> f = new LinkedList<ProductEntity.ProductModels>();
        for (ProductEntity.ProductModels p : s) {
            if (p.isSupport()) {
                f.add(p);
            }
        }
        return f;
    }

    /**
     * Same filter for materials; the input must not be null.
     */
    public List<ProductEntity.ProductMaterial> filterNoSupportMaterial(List<ProductEntity.ProductMaterial> s) {
        List<ProductEntity.ProductMaterial> f = new LinkedList<ProductEntity.ProductMaterial>();
        for (ProductEntity.ProductMaterial p : s) {
            if (p.isSupport()) {
                f.add(p);
            }
        }
        return f;
    }

}
