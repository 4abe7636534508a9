/*
 * Shows a list of promoted apps under a header banner, where each row's button downloads, installs
 * or launches its app. onActivityCreated starts a PromotionLoader request whose response fills
 * _topPromotion and _promotions. It also registers CompleteReceiver for finished DownloadManager
 * jobs and a PackageChangeReceiver for package add and remove. Both routes end in DownloadHandler,
 * which updates the header promotion and the matching visible row and reports the change to every
 * LifecycleListener. Download ids are kept in _downloadPromotions so a completion broadcast can be
 * matched to its promotion.
 */
package com.huaban.sdk.promotion.ui.fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.huaban.sdk.api.promotion.PromotionListRequest;
import com.huaban.sdk.api.promotion.PromotionListResponse;
import com.huaban.sdk.promotion.R;
import com.huaban.sdk.promotion.bean.AppInfo;
import com.huaban.sdk.promotion.bean.LocalPromotion;
import com.huaban.sdk.promotion.bean.LocalPromotion.AppStatus;
import com.huaban.sdk.promotion.core.ImageLoader;
import com.huaban.sdk.promotion.core.PromotionContext;
import com.huaban.sdk.promotion.core.PromotionLoader;
import com.huaban.sdk.promotion.core.download.AppDownloader;
import com.huaban.sdk.promotion.core.listener.LifecycleListener;
import com.huaban.sdk.promotion.core.listener.LifecycleListener.ActionType;
import com.huaban.sdk.promotion.core.listener.LifecycleListener.ClickType;
import com.huaban.sdk.promotion.core.receiver.PackageChangeReceiver;
import com.huaban.sdk.promotion.helper.AppHelper;
import com.huaban.sdk.promotion.helper.BeanHelper;
import com.huaban.sdk.promotion.helper.DeviceHelper;
import com.huaban.sdk.promotion.helper.PreferencesHelper;
import com.huaban.sdk.promotion.ui.adapter.ImageAdapter;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jocean.android.view.SIVHolder;
import org.jocean.android.view.SmartImageView;
import org.jocean.idiom.Visitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements OnScrollListener only to pass scroll state changes to the adapter; onScroll does
 * nothing. _promotionContext and _lifecycleListenerSupport are inherited from AbsFragment.
 */
public class PromotionListFragment extends AbsFragment implements
		AbsListView.OnScrollListener {

	private static final Logger LOG = LoggerFactory
			.getLogger(PromotionListFragment.class);

	private PromotionLoader _loader;

	private PromotionAdapter _adapter;

	private ImageLoader _imageLoader;

	private AppDownloader _appDownloader;

	private CompleteReceiver _completeReceiver;

	private PackageChangeReceiver _packageReceiver;

	private DownloadHandler _handler;

	private ListView _promotionListView;

	/**
	 * Rows of the list in adapter order; null until the first response arrives, which the adapter
	 * treats as an empty list.
	 */
	private List<LocalPromotion> _promotions;

	/**
	 * Promotion shown in the header banner; when the response has none the header gets no click
	 * listener and no image.
	 */
	private LocalPromotion _topPromotion;

	/**
	 * Maps a download id, cast to int, to the promotion being downloaded. Entries are added on
	 * each download start and not removed here, so any later broadcast for that id still finds its
	 * promotion.
	 */
	private SparseArray<LocalPromotion> _downloadPromotions;

	/**
	 * Snapshot of installed apps taken once in onActivityCreated and passed to BeanHelper when the
	 * response is converted.
	 */
	private Map<String, AppInfo> _installedMap;

	private SmartImageView _topPromotionView;

	private View _headView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Everything built here depends only on _promotionContext, not on views, so it is ready
		// before onCreateView runs.
		this._loader = new PromotionLoader(this._promotionContext);
		this._imageLoader = new ImageLoader(this._promotionContext);
		this._appDownloader = new AppDownloader(this._promotionContext);
		this._downloadPromotions = new SparseArray<LocalPromotion>();
		this._handler = new DownloadHandler();
		this._completeReceiver = new CompleteReceiver();
		// The package receiver is given the same handler, so package events and download results
		// are handled in one place.
		this._packageReceiver = new PackageChangeReceiver(this._handler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The header is inflated with no parent and added to the list in onActivityCreated before
		// setAdapter, which older platform versions require for addHeaderView.
		this._headView = inflater.inflate(R.layout.promotion_top, null, false);
		View v = inflater.inflate(R.layout.fragment_promotion_list, null, false);
		this._promotionListView = (ListView) v
				.findViewById(R.id.promotion_list);

		v.findViewById(R.id.back_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The activity can already be gone if the click arrives during teardown.
						if (getActivity() != null)
							getActivity().finish();
					}
				});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this._adapter = new PromotionAdapter(_promotionContext);
		this._promotionListView.addHeaderView(_headView);
		this._promotionListView.setAdapter(_adapter);
		this._promotionListView.setOnScrollListener(this);
		// Load failures are ignored, so the list simply stays empty.
		this._loader.load(this.buildRequest(),
				new PromotionLoader.SignalLoadingListener() {

					@Override
					public void onLoadingReceived(PromotionListResponse response) {
						addResponse(response);
					}

					@Override
					public void onLoadingFailed(int failureReason) {
					}
				});
		_installedMap = AppHelper.getInstalledApp(getActivity());
		// Receivers are registered on the activity, so onDestroy must unregister them on that same
		// activity.
		this.registerReceiver();
	}

	private void registerReceiver() {
		getActivity().registerReceiver(this._completeReceiver,
				new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, so without this scheme the filter matches
		// nothing.
		filter.addDataScheme("package");
		getActivity().registerReceiver(this._packageReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (LOG.isDebugEnabled())
			LOG.debug("on destory");
		// Both receivers from registerReceiver are unregistered here; a receiver added there needs
		// a matching call here.
		getActivity().unregisterReceiver(this._completeReceiver);
		getActivity().unregisterReceiver(this._packageReceiver);
	}

	protected void addResponse(PromotionListResponse response) {
		// The top promotion is rebuilt from each response; when present, the header gets its click
		// listener and banner image.
		this._topPromotion = BeanHelper.copyProperties(this._installedMap,
				response.getTopPromotion());
		if (this._topPromotion != null) {
			topClick();
			this._imageLoader.displayImageView(this._topPromotion
					.getPictureUrl(), (SmartImageView) this._headView
					.findViewById(R.id.top_promotion));
		}

		// Replacing the list and then calling notifyDataSetChanged makes the adapter reread
		// _promotions.
		this._promotions = BeanHelper.toPromotions(this._installedMap, response
				.getPromotions());

		this._adapter.notifyDataSetChanged();
	}

	/**
	 * Header clicks go through the same handleOnclick as row buttons. When a download starts, the
	 * header is made unclickable so it cannot start a second one; checkUpdateView makes it
	 * clickable again once any status message for that package arrives.
	 */
	private void topClick() {
		this._headView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleOnclick(PromotionListFragment.this._topPromotion);
				if (AppStatus.UNDOWNLOAD
						.equals(PromotionListFragment.this._topPromotion
								.getAppStatus())) {
					PromotionListFragment.this._headView.setClickable(false);
				}
			}
		});
	}

	private PromotionListRequest buildRequest() {
		return new PromotionListRequest();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (this._adapter != null)
			this._adapter.scrollStateChanged(scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Posts the promotion to DownloadHandler with the given what code; code 1, used by
	 * CompleteReceiver, is the download-result case in handleMessage.
	 */
	private void updateView(LocalPromotion promotion, int msgcode) {
		if (this._handler != null) {
			this._handler.sendMessage(this._handler.obtainMessage(msgcode,
					promotion));
		}
	}

	/**
	 * Acts on the current status: UNDOWNLOAD starts a download, INSTALLED launches the app,
	 * DOWNLOADED installs the saved file, and DOWNLOADING or any other status does nothing. Each
	 * action is reported to listeners as a click. The status itself is not changed here; callers
	 * and the broadcast path change it.
	 */
	private void handleOnclick(LocalPromotion promotion) {
		if (promotion != null) {
			switch (promotion.getAppStatus()) {
			case UNDOWNLOAD:
				// The app key names the apk file and keys the stored download id in preferences;
				// CompleteReceiver rebuilds the same key to find the file.
				String appkey = AppHelper.getAppkey(promotion.getPackageName(),
						promotion.getVersionCode());
				long downloadId = this._appDownloader.downloadApp(promotion
						.getPromotionUrl(), promotion.getAppName(), appkey
						+ ".apk");

				LOG.debug("download url: {}, downloadid:{}", promotion
						.getPromotionUrl(), downloadId);

				// The long id is cast to int both here and in CompleteReceiver, so the SparseArray
				// keys always match.
				promotion.setDownloadId((int) downloadId);

				this._downloadPromotions.put((int) downloadId, promotion);

				PreferencesHelper.putLong(getActivity(), appkey, downloadId);

				btnClick(promotion.getPackageName(), promotion.getVersionCode(),
						ClickType.DOWNLOAD);
				break;
			case INSTALLED:
				AppHelper
						.launchApp(getActivity(), promotion.getPackageName());
				btnClick(promotion.getPackageName(), promotion.getVersionCode(),
						ClickType.LAUNCH);
				break;
			case DOWNLOADED:
				handleInstall(getActivity(), promotion.getDownloadId());
				btnClick(promotion.getPackageName(), promotion.getVersionCode(),
						ClickType.INSTALL);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The downloader's file name is parsed as a URI: a content URI is installed through the URI, a
	 * file URI becomes an absolute path, and any other string is passed on unchanged as a path.
	 */
	private void handleInstall(Context context, long downloadId) {
		String fileName = this._appDownloader.getFileName(downloadId);

		Uri uri = Uri.parse(fileName);
		if ("content".equals(uri.getScheme())) {
			AppHelper.installByUri(context, uri);
		} else {
			if ("file".equals(uri.getScheme())) {
				File f = new File(uri.getPath());
				fileName = f.getAbsolutePath();
			}
			AppHelper.install(getActivity(), fileName);
		}
	}

	/**
	 * Notifies every LifecycleListener; a null clickType or actionType skips that callback, which
	 * lets btnClick and appAction share this loop.
	 */
	private void action(final String packageName, final int versionCode,
			final ClickType clickType, final ActionType actionType) {
		this._lifecycleListenerSupport
				.foreachComponent(new Visitor<LifecycleListener>() {
					@Override
					public void visit(LifecycleListener t) throws Exception {
						if (clickType != null)
							t.click(packageName, versionCode, clickType);
						if (actionType != null)
							t.appAction(packageName, versionCode, actionType);
					}
				});
	}

	private void btnClick(String packageName, int versionCode,
			ClickType clickType) {
		action(packageName, versionCode, clickType, null);
	}

	private void appAction(String packageName, int versionCode,
			ActionType actionType) {
		action(packageName, versionCode, null, actionType);
	}

	/**
	 * Only a finished download, status DOWNLOADED, is reported; a failed one has been reset to
	 * UNDOWNLOAD and sends nothing.
	 */
	private void appAction(LocalPromotion obj) {
		switch (obj.getAppStatus()) {
		case DOWNLOADED:
			appAction(obj.getPackageName(), obj.getVersionCode(),
					ActionType.DOWNLOAD_SUCCESS);
			break;
		default:
			break;
		}
	}

	/**
	 * Receives every DownloadManager completion broadcast, so ids not in _downloadPromotions are
	 * ignored.
	 */
	class CompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1, which finds no entry.
			long completeDownloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (_downloadPromotions != null) {
				LocalPromotion promotion = _downloadPromotions
						.get((int) completeDownloadId);
				if (promotion != null) {
					// Completion alone does not mean success, so the status is queried; anything
					// but STATUS_SUCCESSFUL resets the promotion so its button offers the download
					// again.
					if (_appDownloader.getStatusById(promotion.getDownloadId()) == DownloadManager.STATUS_SUCCESSFUL) {
						if (LOG.isDebugEnabled()) {
							LOG.debug("downloadId:{} downlaod success",
									completeDownloadId);
						}

						String uri = _appDownloader.getFileName(promotion
								.getDownloadId());

						Uri toUri = Uri.parse(uri);
						if ("content".equals(toUri.getScheme())) {
							AppHelper.installByUri(context, toUri);
						} else {
							// For a non-content URI the path is rebuilt as external storage, then
							// the Downloads directory, then appkey.apk, the name handleOnclick
							// gave the downloader; the stored file name is not used in this
							// branch.
							String apkFilePath = new StringBuilder(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath())
									.append(File.separator)
									.append(Environment.DIRECTORY_DOWNLOADS)
									.append(File.separator)
									.append(
											AppHelper.getAppkey(promotion
													.getPackageName(),
													promotion.getVersionCode())
													+ ".apk").toString();

							if (LOG.isDebugEnabled()) {
								LOG.debug("apkfile path: {}", apkFilePath);
							}

							AppHelper.install(context, apkFilePath);
						}
						// Marking it DOWNLOADED makes the row and header offer install on later
						// clicks.
						promotion.setAppStatus(AppStatus.DOWNLOADED);
					} else {
						if (LOG.isDebugEnabled()) {
							LOG.debug("downlaod failed");
						}
						promotion.setAppStatus(AppStatus.UNDOWNLOAD);
					}
					// The view update and the DOWNLOAD_SUCCESS report run later in
					// DownloadHandler, not inside this broadcast.
					updateView(promotion, 1);
				}
			}
		}
	}

	/**
	 * The one place where status changes reach the views. Code 1 carries a LocalPromotion from
	 * CompleteReceiver; the package codes carry a package name string from PackageChangeReceiver.
	 */
	public class DownloadHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj instanceof LocalPromotion) {
					checkUpdateView((LocalPromotion) msg.obj);
				}
				appAction((LocalPromotion) msg.obj);
				break;
			case PackageChangeReceiver.PACKAGE_ADDED:
				// A fresh LocalPromotion is built from the package name; the header is matched by
				// package name and the list row through _promotions.indexOf.
				LocalPromotion promotion = genPromotion((String) msg.obj,
						AppStatus.INSTALLED);
				checkUpdateView(promotion);
				appAction(promotion.getPackageName(), promotion
						.getVersionCode(), ActionType.PACKAGE_INSTALL);
				break;
			case PackageChangeReceiver.PACKAGE_REMOVED:
				LocalPromotion p = genPromotion((String) msg.obj,
						AppStatus.UNDOWNLOAD);
				checkUpdateView(p);
				appAction(p.getPackageName(), p.getVersionCode(),
						ActionType.PACKAGE_REMOVED);
				break;
			default:
				break;
			}
		}

		/**
		 * The version code is read from the installed package; when no package info is found, as
		 * can happen after removal, it stays unset.
		 */
		private LocalPromotion genPromotion(String packageName,
				AppStatus appStatus) {
			LocalPromotion promotion = new LocalPromotion();
			promotion.setPackageName(packageName);
			promotion.setAppStatus(appStatus);
			PackageInfo packageInfo = AppHelper.getPackageInfo(getActivity(),
					packageName);
			if (packageInfo != null) {
				promotion.setVersionCode(packageInfo.versionCode);
			}
			return promotion;
		}

		/**
		 * Updates the header promotion in place when the package names match, then the list row.
		 * Header clickability is restored here for any status.
		 */
		private void checkUpdateView(LocalPromotion promotion) {
			if (promotion != null) {
				if (_topPromotion != null
						&& _topPromotion.getPackageName().equals(
								promotion.getPackageName())) {
					_topPromotion.setAppStatus(promotion.getAppStatus());
					_topPromotion.setDownloadId(promotion.getDownloadId());
					_headView.setClickable(true);
				}

				_adapter.updateView(promotion);
			}
		}

	}

	/**
	 * Adapter over _promotions and the click listener for every row button, which carries its
	 * LocalPromotion as its tag.
	 */
	private class PromotionAdapter extends ImageAdapter implements
			OnClickListener {

		public PromotionAdapter(PromotionContext promotionContext) {
			super(promotionContext);
		}

		@Override
		public int getCount() {
			return (_promotions == null) ? 0 : _promotions.size();
		}

		@Override
		public Object getItem(int position) {
			return (_promotions == null) ? null : _promotions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled: a new row gets a ViewHolder stored as its tag, and a recycled one
		 * reuses it. The button tag is reset every time, so a click always acts on the promotion
		 * the row now shows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder tag = null;

			if (v == null) {
				v = getActivity().getLayoutInflater().inflate(
						R.layout.promotion_item, parent, false);
				tag = new ViewHolder();
				tag._appBtn = (Button) v.findViewById(R.id.promotion_btn);
				tag._appName = (TextView) v.findViewById(R.id.promotion_appname);
				tag._appSize = (TextView) v.findViewById(R.id.promotion_appsize);
				tag._desc = (TextView) v.findViewById(R.id.promotion_desc);
				tag.setImageView((SmartImageView) v
						.findViewById(R.id.promotion_pic));
				tag._appBtn.setOnClickListener(this);
				v.setTag(tag);
			} else {
				tag = (ViewHolder) v.getTag();
			}

			if (_promotions != null) {
				LocalPromotion promotion = _promotions.get(position);
				tag._url = promotion.getPictureUrl();
				tag._appBtn.setTag(promotion);
				warpHeight(tag._view, promotion
						.getPictureWidth(), promotion.getPictureHeight());
				// tag._url and the image height are set before fillImage is called with the
				// holder.
				fillImage(tag, position);
				tag._appName.setText(promotion.getAppName());
				tag._appSize.setText("大小: " + promotion.getAppSize());
				tag._desc.setText("描述: " + promotion.getDescription());
				changeDownloadText(promotion.getAppStatus(), tag._appBtn);
			}

			return v;
		}

		/**
		 * Finds the visible row for the promotion and refreshes only its button. A failed lookup,
		 * such as an off-screen row or a promotion not in the list, throws inside getViewHolder,
		 * is caught and printed, and leaves the button alone; an off-screen row still shows the
		 * new status when getView draws it.
		 */
		public void updateView(LocalPromotion promotion) {
			ViewHolder holder = null;
			try {
				holder = this.getViewHolder(promotion);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (LOG.isDebugEnabled())
				LOG.debug("holder is null ? {}", holder);
			if (holder != null) {
				holder._appBtn.setTag(promotion);
				changeDownloadText(promotion.getAppStatus(), holder._appBtn);
			}
		}

		/**
		 * Sets text, colour and clickability per status; DOWNLOADING only greys and disables the
		 * button and keeps its previous text.
		 */
		private void changeDownloadText(AppStatus appStatus, Button button) {
			switch (appStatus) {
			case UNDOWNLOAD:
				button.setClickable(true);
				button.setTextColor(Color.WHITE);
				button.setText(getActivity().getString(R.string.download_btn));
				break;
			case INSTALLED:
				button.setClickable(true);
				button.setTextColor(Color.WHITE);
				button.setText(getActivity().getString(R.string.start_btn));
				break;
			case DOWNLOADED:
				button.setClickable(true);
				button.setTextColor(Color.WHITE);
				button.setText(getActivity().getString(R.string.install_btn));
				break;
			case DOWNLOADING:
				button.setClickable(false);
				button.setTextColor(Color.GRAY);
				break;
			default:
				break;
			}
		}

		/**
		 * Copies the new status and download id into the matching element of _promotions, so the
		 * change survives row recycling, then maps the adapter position to a child index. Example:
		 * position 5, first visible position 3 and one header give child 5 - 3 + 1 = 3.
		 */
		private ViewHolder getViewHolder(LocalPromotion promotion) {
			int position = _promotions.indexOf(promotion);
			LocalPromotion localPromotin = _promotions.get(position);
			localPromotin.setAppStatus(promotion.getAppStatus());
			localPromotin.setDownloadId(promotion.getDownloadId());
			BeanHelper.copyProperties(promotion, localPromotin);
			int first = _promotionListView.getFirstVisiblePosition();

			// list children are offset by the header views
			View view = _promotionListView.getChildAt(position - first
					+ _promotionListView.getHeaderViewsCount());

			if (LOG.isDebugEnabled()) {
				LOG.debug("first:{} position: {}, view :{} ", first, position,
						view);
			}

			ViewHolder holder = (ViewHolder) view.getTag();
			if (LOG.isDebugEnabled()) {
				LOG.debug("holder:{}", holder);
			}
			return holder;
		}

		@Override
		public void onClick(View v) {
			// handleOnclick starts the download but leaves the status at UNDOWNLOAD, so the check
			// below still holds afterwards; it greys the button and marks the promotion
			// DOWNLOADING.
			LocalPromotion promotion = (LocalPromotion) v.getTag();
			handleOnclick(promotion);
			if (v instanceof Button) {
				if (promotion.getAppStatus().equals(AppStatus.UNDOWNLOAD)) {
					Button btn = (Button) v;
					btn.setClickable(false);
					btn.setTextColor(Color.GRAY);
					promotion.setAppStatus(AppStatus.DOWNLOADING);
				}
			}
		}

		// scales the image height to the screen width, keeping the aspect ratio
		private void warpHeight(final SmartImageView view, int width, int height) {
			// Example: screen width 1080 and a 540 by 300 picture give 1080 / 540 * 300 = 600. The
			// float cast keeps the fraction, so 1080 / 800 becomes 1.35 rather than 1.
			view.getLayoutParams().height = (int) ((float) DeviceHelper.Util
					.getScreenWidth(getActivity()) / width * height);
		}

		/**
		 * Adds the row's button and text views to SIVHolder's image fields _view and _url; all are
		 * set once when the row is inflated.
		 */
		private class ViewHolder extends SIVHolder {
			Button _appBtn;
			TextView _appName;
			TextView _appSize;
			TextView _desc;
		}

	}

}
