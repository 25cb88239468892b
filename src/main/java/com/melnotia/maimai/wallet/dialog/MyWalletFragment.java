/*
 * Shows the signed-in user's wallet and lets them buy in-app recharge products through Google Play
 * billing, with the app server verifying each purchase before it is consumed. onViewCreated binds
 * views and the list, then loadWalletInfo fetches the wallet. On success it fills the list and
 * builds a BillingHelper whose BillingCallback queries store SKU details into skuDetailsList.
 * Tapping a row launches a purchase with the matching SkuDetails, and onPurchasesUpdated posts
 * each purchase to the server. A success or fail status consumes the purchase, a pending status
 * schedules a delayed status check on handler, and consumption reloads the wallet and broadcasts a
 * balance signal.
 */
package com.melnotia.maimai.wallet.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnotia.log.Logger;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.analytics.PurchaseTracker;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.holder.BalanceUpdateSignal;
import com.melnotia.maimai.holder.ReservedS;
import com.melnotia.maimai.holder.ReservedT;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.pay.GoogleProdInfo;
import com.melnotia.maimai.net.model.pay.PayOrder;
import com.melnotia.maimai.net.model.pay.PayResult;
import com.melnotia.maimai.net.model.pay.RechargeProductsItem;
import com.melnotia.maimai.net.model.pay.WalletData;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.wallet.BillingHelper;
import com.melnotia.maimai.wallet.FeedbackHelper;
import com.melnotia.maimai.wallet.R;
import com.melnotia.maimai.wallet.adapter.MyWalletAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MyWalletFragment extends SwipeBackFragment {

    /**
     * Shared by the fragment and all nested callbacks, so every billing step logs under one tag.
     */
    private static final String LOG_TAG = "BillingManager";
    RecyclerView recyclerView;
    MyWalletAdapter adapter;
    BillingHelper billingHelper;
    /**
     * Null until the first successful wallet request; updateWalletView skips drawing while it is
     * null, and onPurchasesUpdated reads its product list to map a store SKU back to a server
     * product.
     */
    WalletData walletData;
    /**
     * Created in onViewCreated and drained in onDestroy; it carries the delayed order-status
     * checks posted by PayOrderObserver.
     */
    Handler handler;
    /**
     * Filled only from a successful SKU details response and searched on each row tap; while it is
     * empty, every tap shows the retry toast.
     */
    List<SkuDetails> skuDetailsList = new ArrayList<>();
    private ImageView avatarView;
    private TextView usernameView;
    private TextView mmIdView;
    private TextView moneyView;

    public MyWalletFragment() {
    }

    /**
     * Returns a new instance with an empty argument bundle; nothing in the fragment reads
     * arguments.
     */
    public static MyWalletFragment tryLazyLoad() {
        MyWalletFragment fragment = new MyWalletFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called on view creation, on the two subscribed events and after each consumed purchase, so
     * every successful call rebuilds the list and replaces billingHelper with a fresh connection.
     */
    final void loadWalletInfo() {
        showLoading();
        addObserver(MaiMaiAgent.walletRechargePropertyInfoV2("android")
                .subscribeWith(new HttpObserver<HttpResponse<WalletData>>() {
                    @Override
                    protected void onSuccess(HttpResponse<WalletData> walletDataHttpResponse) {
                        Logger.tag(LOG_TAG).d("/wallet/recharge/propertyInfo/v2 walletDataHttpResponse= %s ", walletDataHttpResponse);
                        // A response that arrives but reports no success leaves the old wallet
                        // data and list in place; onFinish still hides the loading indicator.
                        if (walletDataHttpResponse.success) {
                            walletData = walletDataHttpResponse.data;
                            // The request can finish after the fragment is detached; returning
                            // here avoids touching views and creating a billing client without an
                            // activity.
                            if (getActivity() == null) {
                                return;
                            }

                            updateWalletView();

                            // Clearing before adding replaces the rows rather than appending, so
                            // repeated reloads never duplicate products.
                            adapter.getData().clear();
                            adapter.addData(walletData.getRechargeProducts());

                            // Store product ids are collected in list order and handed to the
                            // billing callback, which uses them as the SKU list for the details
                            // query.
                            List<String> skuIds = new ArrayList<>();
                            for (RechargeProductsItem item : walletData.getRechargeProducts()) {
                                skuIds.add(item.getStoreProductId());
                            }
                            startBilling(skuIds);

                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }

                    @Override
                    protected void onFailure(BaseException baseException) {
                        Logger.tag(LOG_TAG).d(baseException, "/wallet/recharge/propertyInfo/v2 walletDataHttpResponse error");
                    }
                }));
    }

    private void updateWalletView() {
        if (walletData != null) {
            ImageLoader2.loadWithPlaceholder(mActivity, avatarView, walletData.getAvatar(), R.drawable.ic_recharge_avatar);
            usernameView.setText(walletData.getNickname());
            // Appending an empty string turns the id into text for the formatted id label; the
            // coin balance below is shown the same way.
            mmIdView.setText(getString(R.string.id_s, walletData.getMmId() + ""));
            moneyView.setText(walletData.getMcoin() + "");
        }
    }

    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyWalletAdapter();
        recyclerView.setAdapter(adapter);
        // With no item animator, the list is not animated when it is cleared and refilled on each
        // reload.
        recyclerView.setItemAnimator(null);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The outer adapter field is used rather than the listener parameter; both refer
                // to the adapter set just above.
                RechargeProductsItem rechargeProductsItem = (RechargeProductsItem) MyWalletFragment.this.adapter.getItem(position);
                Logger.tag(LOG_TAG).d("购买 rechargeProductsItem=%s", rechargeProductsItem);
                SkuDetails skuDetails = null;
                // Linear search by SKU string; a product whose store id the store did not return,
                // or a tap before the details query finished, leaves skuDetails null.
                for (SkuDetails s : skuDetailsList) {
                    if (s.getSku().equals(rechargeProductsItem.getStoreProductId())) {
                        skuDetails = s;
                        break;
                    }
                }
                if (skuDetails != null) {
                    billingHelper.launchPurchase(skuDetails);
                } else {
                    ToastUtils.showShort(R.string.please_try_again);
                }

            }
        });

    }

    private void startBilling(List<String> skuIds) {
        if (getActivity() == null) {
            return;
        }

        // Built with the activity and a callback holding this fragment and the SKU ids;
        // onBillingConnected on that callback starts the details query once the connection is up.
        billingHelper = new BillingHelper(getActivity(), new BillingCallback(this, skuIds));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending order-status checks so they do not run and reach the fragment's
        // billingHelper after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void initData() {
        // walletData is still null on first creation, so this draws nothing until loadWalletInfo
        // succeeds.
        updateWalletView();
        initAdapter();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rcv_mywallet);
        avatarView = (ImageView) findViewById(R.id.iv_mywallet_avatar);
        usernameView = (TextView) findViewById(R.id.tv_mywallet_username);
        mmIdView = (TextView) findViewById(R.id.tv_mywallet_mmid);
        moneyView = (TextView) findViewById(R.id.tv_mywallet_money);

        findViewById(R.id.tv_mywallet_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackHelper.openFeedback(v.getContext());
            }
        });
    }

    @Override
    public boolean shouldUseStatusBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mywallet;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handler must exist before loadWalletInfo, since a pending order status later posts
        // onto it.
        handler = new Handler();
        initView();
        initData();
        // Runs after initData because the success path writes into adapter, which initAdapter
        // creates.
        loadWalletInfo();
    }

    /**
     * Either event triggers a full wallet reload, refreshing balance, products and the billing
     * connection.
     */
    @Subscribe
    public void onGoldEx(ReservedT t) {
        loadWalletInfo();
    }

    @Subscribe
    public void onGoldEx(ReservedS t) {
        loadWalletInfo();
    }

    /**
     * Static nested class holding an explicit fragment reference; every billing step reads shared
     * state such as billingHelper, walletData and handler through that one field.
     */
    static class BillingCallback implements BillingHelper.BillingListener {
        final MyWalletFragment fragment;
        final List<String> skuIds;

        BillingCallback(MyWalletFragment fragment, List<String> skuIds) {
            this.fragment = fragment;
            this.skuIds = skuIds;
        }

        @Override
        public void onBillingConnected() {
            Logger.tag(LOG_TAG).d("连接Google BillingClient成功");
            SkuDetailsParams.newBuilder()
                    .setSkusList(skuIds)
                    .setType("inapp");
            // Queries in-app products for exactly the SKU ids from the last wallet response; the
            // result lands in SkuDetailsListener.
            fragment.billingHelper.querySkuDetails("inapp", skuIds, new SkuDetailsListener(this));
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            Logger.tag(LOG_TAG).info("Google 商店购买成功 purchases=%s", purchases);
            // Each purchase is matched to a server product by SKU; a purchase with no match is
            // only logged and gets no server order, so it is not consumed here.
            for (Purchase p : purchases) {

                RechargeProductsItem item = null;
                for (RechargeProductsItem r : fragment.walletData.getRechargeProducts()) {
                    if (p.getSku().equals(r.getStoreProductId())) {
                        item = r;
                        break;
                    }
                }
                if (item != null) {
                    PayOrder payOrder = new PayOrder();
                    payOrder.uid = UserInfoHelper.getUid2();
                    // The amount comes from the server product cost, not from the store price;
                    // unit, pay method and channel are fixed values sent with every order.
                    payOrder.amount = item.getCost();
                    payOrder.unit = "USD";
                    payOrder.payMethod = "app";
                    payOrder.chId = "google";
                    payOrder.prodId = item.getProductId();
                    payOrder.item = item;
                    payOrder.sku = p.getSku();
                    // The store order id is kept on the order so analytics can reference it after
                    // consumption.
                    payOrder.orderId = p.getOrderId();

                    GoogleProdInfo googleProdInfo = new GoogleProdInfo();
                    // 原始json 字符串
                    googleProdInfo.purchaseData = p.getOriginalJson();
                    // 谷歌给的签名
                    googleProdInfo.signature = p.getSignature();

                    // The server receives the raw purchase JSON and signature alongside the order;
                    // PayOrderObserver decides from the returned status whether to consume.
                    fragment.addObserver(MaiMaiAgent.walletPayOrderV2(payOrder, googleProdInfo)
                            .subscribeWith(new PayOrderObserver(this, payOrder, p)));
                } else {
                    Logger.tag(LOG_TAG).info("没有找到app服务列表对应的商品 p=" + p);
                }

            }
        }

        @Override
        public void onPurchaseConsumed(PayOrder payOrder, String token, int result) {
            Logger.tag(LOG_TAG).info("Google 商店消费成功token=%s result=%s", token, result);
            // Reloading the wallet refreshes the balance shown here, and the signal lets other
            // listeners refresh theirs.
            fragment.loadWalletInfo();
            fragment.sendMessage(new BalanceUpdateSignal());

            // Analytics calls are wrapped so that any throwable from them is logged and cannot
            // break the flow after consumption.
            try {
                // Cost is divided by 100 to get a decimal amount, so a cost of 499 is reported as
                // 4.99.
                AnalyticsTracker.getInstance().logFacebookPurchase(fragment.getActivity(), payOrder.item.getCost() / 100f);
                if (fragment.getActivity() != null && payOrder != null && payOrder.item != null){
                    PurchaseTracker.logPurchase(fragment.getActivity(),
                            payOrder.item.getProductName(),
                            payOrder.item.getProductDesc(),
                            payOrder.orderId, payOrder.item.getCost()/100f, payOrder.sku);
                }

            } catch (Throwable throwable) {
                Logger.error(throwable, "logPurchase error");
            }

        }

        static class SkuDetailsListener implements SkuDetailsResponseListener {
            final BillingCallback billingCallback;

            SkuDetailsListener(BillingCallback billingCallback) {
                this.billingCallback = billingCallback;
            }

            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                // The loading indicator shown by loadWalletInfo is hidden here too, since the
                // store query may outlast the wallet request.
                billingCallback.fragment.dismissLoadingDialog();
                Logger.tag(LOG_TAG).d("Google 商店查询应用内商品 code=%s message=%s skuDetailsList=%s", result.getResponseCode(), result.getDebugMessage(), skuDetailsList);
                // response code 0 means OK
                if (result.getResponseCode() == 0) {
                    // Only a successful query replaces the list; an error response keeps the
                    // previous details, so earlier rows stay purchasable.
                    billingCallback.fragment.skuDetailsList.clear();
                    billingCallback.fragment.skuDetailsList.addAll(skuDetailsList);
                }
            }
        }

        static class PayOrderObserver extends HttpObserver<HttpResponse<PayResult>> {

            final PayOrder order;
            final Purchase purchase;
            final BillingCallback billingCallback;

            PayOrderObserver(BillingCallback billingCallback, PayOrder order, Purchase purchase) {
                this.billingCallback = billingCallback;
                this.order = order;
                this.purchase = purchase;
            }

            @Override
            protected void onFailure(BaseException baseException) {
                Logger.tag(LOG_TAG).d(baseException, "下单失败 error");
            }

            @Override
            protected void onSuccess(HttpResponse<PayResult> payResultHttpResponse) {
                Logger.tag(LOG_TAG).d("App下单成功 payResultHttpResponse=%s", payResultHttpResponse);
                if (payResultHttpResponse.success) {
                    // A pending server status defers the decision by five seconds through the
                    // fragment's handler; success and fail both consume the purchase, which lets
                    // the same SKU be bought again.
                    if ("CODE_PENDING".equals(payResultHttpResponse.data.statusCode)) {
                        billingCallback.fragment.handler.postDelayed(new PollOrderTask(this, payResultHttpResponse), 5000);
                    } else if ("CODE_SUCCESS".equals(payResultHttpResponse.data.statusCode)) {
                        billingCallback.fragment.billingHelper.consumePurchase(order, purchase.getPurchaseToken());
                    } else if ("CODE_FAIL".equals(payResultHttpResponse.data.statusCode)) {
                        billingCallback.fragment.billingHelper.consumePurchase(order, purchase.getPurchaseToken());
                    }
                }
            }

            static class PollOrderTask implements Runnable {
                final PayOrderObserver payOrderObserver;
                final HttpResponse response;

                /**
                 * Keeps the observer to reach the order, purchase and fragment, and the first
                 * response for its app order id.
                 */
                PollOrderTask(PayOrderObserver payOrderObserver, HttpResponse response) {
                    this.payOrderObserver = payOrderObserver;
                    this.response = response;
                }

                @Override
                public void run() {
                    // Asks the server for the current status of the app order returned by the
                    // first order request.
                    payOrderObserver.billingCallback.fragment.addObserver(MaiMaiAgent.walletPayAcquire(((PayResult) response.data).appOrderId).subscribeWith(new PollOrderObserver(this)));
                }

                static class PollOrderObserver extends HttpObserver<HttpResponse<PayResult>> {
                    final PollOrderTask pollOrderTask;

                    PollOrderObserver(PollOrderTask pollOrderTask) {
                        this.pollOrderTask = pollOrderTask;
                    }

                    @Override
                    protected void onFailure(BaseException baseException) {
                        Logger.tag(LOG_TAG).d(baseException, "轮询订单状态 walletPayAcquire");
                    }

                    @Override
                    protected void onSuccess(HttpResponse<PayResult> payResultHttpResponse) {
                        Logger.tag(LOG_TAG).d("轮询订单状态 walletPayAcquire=%s", payResultHttpResponse);
                        if (payResultHttpResponse.success) {
                            // A pending result takes no action here; success or fail consumes the
                            // purchase with the same order and token as the first response.
                            if ("CODE_PENDING".equals(payResultHttpResponse.data.statusCode)) {

                            } else if ("CODE_SUCCESS".equals(payResultHttpResponse.data.statusCode)) {
                                pollOrderTask.payOrderObserver.billingCallback.fragment.billingHelper.consumePurchase(pollOrderTask.payOrderObserver.order, pollOrderTask.payOrderObserver.purchase.getPurchaseToken());
                            } else if ("CODE_FAIL".equals(payResultHttpResponse.data.statusCode)) {
                                pollOrderTask.payOrderObserver.billingCallback.fragment.billingHelper.consumePurchase(pollOrderTask.payOrderObserver.order, pollOrderTask.payOrderObserver.purchase.getPurchaseToken());
                            }
                        }
                    }
                }
            }
        }

    }

}
