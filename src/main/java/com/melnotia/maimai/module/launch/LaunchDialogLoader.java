/*
 * Builds the data behind the launch-time dialogs by zipping three requests (app update info, the
 * daily task sign list and the popup activity list) into one LaunchDialogData, which is then
 * stored in a static field. The subscriber picks at most one follow-up: an update prompt first,
 * otherwise a sticky popup-activity event, otherwise a sticky daily-task event. The subscription
 * goes to the calling activity's disposables, and each loader instance sends its requests only
 * once.
 */
package com.melnotia.maimai.module.launch;

import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.act.PopupActItem;
import com.melnotia.maimai.net.model.jce.GetAppUpInfoRsp;
import com.melnotia.maimai.net.model.task.TaskDaily;
import com.melnotia.maimai.holder.DailyTaskHolder;
import com.melnotia.maimai.holder.PopupActsHolder;
import com.melnotia.maimai.utils.AppChannelUtils;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.appupdate.UpdateManager;
import com.melnotia.appupdate.util.VersionChecker;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.Observable;

import java.util.List;

public class LaunchDialogLoader {

	public static class LaunchDialogData {
		public GetAppUpInfoRsp appUpInfo;
		public TaskDaily taskDaily;
		public List<PopupActItem> popupList;

		@Override
		public String toString() {
			return "LaunchDialogData{" +
					"getAppUpInfoRsp=" + appUpInfo +
					", taskDaily=" + taskDaily +
					", popupActItemList=" + popupList +
					'}';
		}
	}

	/**
	 * Replaced by each combined result the subscriber receives, and null until the first one
	 * arrives.
	 */
	public static LaunchDialogData launchDialogData;

	/**
	 * Set before the first request and never reset, so later calls on the same instance return at
	 * once.
	 */
	boolean requested = false;


	public void showLaunchDialog(final BaseActivity activity) {

		if (requested) {
			return;
		}
		requested = true;
		// Only the update-info source has onErrorReturn. An error from the task or popup request
		// ends the zip and goes to the error consumer, so no dialog follows.
		Observable<LaunchDialogData> dataAgent = Observable.zip(MaiMaiAgent.getAppUpInfo(AppChannelUtils.getChannel(), 2, AppChannelUtils.versionName)
				.onErrorReturn(new Function<Throwable, HttpResponse<GetAppUpInfoRsp>>() {
					@Override
					public HttpResponse<GetAppUpInfoRsp> apply(Throwable throwable) throws Exception {
						// An empty response keeps the zip going when the update-info request
						// fails.
						return new HttpResponse<>();
					}
				}),
				MaiMaiAgent.getTaskSignList(),
				MaiMaiAgent.getPopupList(),
				new Function3<HttpResponse<GetAppUpInfoRsp>, HttpResponse<TaskDaily>, HttpResponse<List<PopupActItem>>, LaunchDialogData>() {

					@Override
					public LaunchDialogData apply(HttpResponse<GetAppUpInfoRsp> response, HttpResponse<TaskDaily> response2,
											  HttpResponse<List<PopupActItem>> response3) throws Exception {
						// Local result that shadows the static field. Each part is copied only
						// from a non-null, successful response and is otherwise left null.
						LaunchDialogData launchDialogData = new LaunchDialogData();

						if (response != null && response.success) {
							launchDialogData.appUpInfo = response.data;
						}
						if (response2 != null && response2.success) {
							launchDialogData.taskDaily = response2.data;
						}
						if (response3 != null && response3.success) {
							launchDialogData.popupList = response3.data;
						}

						return launchDialogData;
					}
				});
		activity.addDisposable(
				dataAgent.subscribe(new Consumer<LaunchDialogData>() {
					@Override
					public void accept(LaunchDialogData response) throws Exception {
						launchDialogData =  response;
						Logger.info("handleLaunchDialog ok. launchDialogData = %s", launchDialogData);

						// An update notice needs update info, a version that VersionChecker
						// reports as needing an update, and isNeedNotice. Only when that fails can
						// a non-empty popup list win, and the daily task is used only when neither
						// applies.
						if (launchDialogData.appUpInfo != null
								&& VersionChecker.needsUpdate(launchDialogData.appUpInfo.sVersion)
								&& launchDialogData.appUpInfo.isNeedNotice) {
							UpdateManager.getInstance().showUpdate(launchDialogData.appUpInfo);
						} else if (launchDialogData.popupList != null && !launchDialogData.popupList.isEmpty()) { // 弹窗活动
							EventMessages.postSticky(new PopupActsHolder(launchDialogData.popupList));
						} else if (launchDialogData.taskDaily != null) {
							EventMessages.postSticky(new DailyTaskHolder(launchDialogData.taskDaily));
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						Logger.error(throwable, "handleLaunchDialog error");
					}
				}));

	}

}
