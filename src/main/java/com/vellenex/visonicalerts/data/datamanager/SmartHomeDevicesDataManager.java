/*
 * Keeps the per-panel state of smart home devices and hands it to list adapters through the value,
 * comment, pending-change and icon provider interfaces. Each poll in vellenexServiceCall fetches
 * the short device list, caches node-to-location pairs, prunes stored info for nodes that
 * vanished, then requests info and values for every listed node. Incomplete info starts a
 * panel-side node info process whose token maps back to the node, so
 * onStartNodeInfoProcessFinished can fetch that node again. setDeviceValue and setDeviceValueV4
 * record a process token and start time per node, and later value responses or process callbacks
 * clear or fail that pending transition.
 */
package com.vellenex.visonicalerts.data.datamanager;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.model.HomeAutomationDevice;
import com.vellenex.visonicalerts.data.model.ProcessTokenResponse;
import com.vellenex.visonicalerts.data.model.SmartHomeDevice;
import com.vellenex.visonicalerts.data.model.SmartHomeDeviceShortDescription;
import com.vellenex.visonicalerts.data.model.SmartHomeDeviceValue;
import com.vellenex.visonicalerts.data.model.adapter.SmartHomeDeviceContainer;
import com.vellenex.visonicalerts.data.model.adapter.SmartHomeDeviceToProviderAdapter;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.adapter.SmartHomeDeviceAdapter;
import com.vellenex.visonicalerts.ui.adapter.interfaces.AutomationDeviceInfoProvider;
import com.vellenex.visonicalerts.ui.adapter.interfaces.IconProvider;
import com.vellenex.visonicalerts.ui.adapter.interfaces.PendingChangesProvider;
import com.vellenex.visonicalerts.ui.adapter.interfaces.SmartHomeDeviceCommentProvider;
import com.vellenex.visonicalerts.ui.adapter.interfaces.SmartHomeDeviceValuesProvider;
import com.vellenex.visonicalerts.ui.models.HomeAutomationDeviceIcon;
import com.vellenex.visonicalerts.utils.ActionUtils;
import com.vellenex.visonicalerts.utils.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SmartHomeDevicesDataManager
  extends BaseAutomationDevicesDataManager
  implements SmartHomeDeviceValuesProvider, SmartHomeDeviceCommentProvider, PendingChangesProvider, IconProvider
{
  /**
   * The four modes pack two bits: bit value 2 selects enroll over delete, and bit value 1 selects
   * on over off, so MODE_ENROLL_ON is 3 with both bits set.
   */
  public static final int MODE_DELETE_OFF = 0;
  public static final int MODE_DELETE_ON = 1;
  public static final int MODE_ENROLL_OFF = 2;
  public static final int MODE_ENROLL_ON = 3;
  private static final int DEFAULT_POLL_DELAY = 5000;
  /**
   * Values whose command id equals this are skipped when deciding whether a node's values changed.
   */
  private static final int METER_COMMAND_ID = 50;
  private static final int MODE_MASK_MODE = 2;
  private static final int MODE_MASK_ON_OFF = 1;
  private static final int RAPID_POLL_DELAY = 1000;
  /**
   * Latest short list with node 1 removed, also written to the per-panel cache by
   * storeDeviceToLocationIdsPairs.
   */
  private List<SmartHomeDeviceShortDescription> mDevicesShortDescriptions;
  /**
   * Latest values per node id; the previous entry is the baseline each new values response is
   * compared against.
   */
  private SparseArray<List<SmartHomeDeviceValue>> mDeviceIdToValuesLink = new SparseArray<>();
  private OnItemUpdatedListener mItemUpdatedListener;
  /**
   * Process token to node id for node info processes still running; its values stop a second
   * process being started for the same node.
   */
  private Map<String, Integer> mProcessTokenToNodeIdLink = new HashMap<>();
  
  public SmartHomeDevicesDataManager(Context context, LoginPrefs loginPrefs)
  {
    super(context, loginPrefs);
  }
  
  /**
   * Must run after mDevicesShortDescriptions holds the new list, since any stored device whose id
   * is not in that list loses both its info and its location entry.
   */
  private void deleteInfosForRemovedDevices()
  {
    Collection<Integer> availableDevicesIds = new HashSet<Integer>();
    for (SmartHomeDeviceShortDescription shortDescription : this.mDevicesShortDescriptions) {
      availableDevicesIds.add(shortDescription.nodeId);
    }
    for (SmartHomeDevice smartHomeDevice : this.mDeviceIdToInfoLink.values())
    {
      if (!availableDevicesIds.contains(smartHomeDevice.id))
      {
        this.mDeviceIdToInfoLink.remove(smartHomeDevice.id);
        this.mDeviceIdToLocationIdLink.delete(smartHomeDevice.id);
      }
    }
  }
  
  /**
   * Maps a raw bit pattern to one of the four constants, e.g. 2 is enroll without on, giving
   * MODE_ENROLL_OFF, and 1 gives MODE_DELETE_ON; mode is unboxed, so it must not be null.
   */
  @SmartHomeDevicesDataManager.PanelMode
  public static int getMode(Integer mode)
  {
    if (isModeEnroll(mode)) {
      return isModeEnable(mode) ? MODE_ENROLL_ON : MODE_ENROLL_OFF;
    }
    return isModeEnable(mode) ? MODE_DELETE_ON : MODE_DELETE_OFF;
  }
  
  @Override
  protected int getPollDelay()
  {
    return DEFAULT_POLL_DELAY;
  }
  
  /**
   * Complete means a description whose three class versions do not sum to zero, plus a product
   * with a non-blank name and an id and type other than "0x0000"; classDescription and its basic,
   * generic and specific parts are read without null checks.
   */
  public static boolean isDeviceDataComplete(SmartHomeDevice device)
  {
    boolean complete = false;
    if ((device != null) && (device.deviceDescription != null))
    {
      SmartHomeDevice.DeviceDescription.ClassDescription classDescription = device.deviceDescription.classDescription;
      if ((classDescription.basic.version + classDescription.generic.version + classDescription.specific.version != 0) && (device.product != null) && (!Utils.isBlank(device.product.name)) && (!device.product.id.equals("0x0000")) && (!device.product.type.equals("0x0000"))) {
        complete = true;
      }
    }
    return complete;
  }
  
  /**
   * The device must not be null.
   */
  public static boolean isDeviceReachable(SmartHomeDevice device)
  {
    return !device.isFailed();
  }
  
  public static boolean isModeEnable(int mode)
  {
    return (mode & MODE_MASK_ON_OFF) == MODE_MASK_ON_OFF;
  }
  
  public static boolean isModeEnroll(int mode)
  {
    return (mode & MODE_MASK_MODE) == MODE_MASK_MODE;
  }
  
  /**
   * Issues two independent requests, values first and info second, each preceded by loadStarted;
   * their callbacks can complete in either order.
   */
  private void obtainDeviceInfoAndValues(final int nodeId)
  {
    VellenexService vellenexService = getVellenexService();
    loadStarted();
    // Captured before the request so the response is compared with the values as they were when it
    // was sent; null means this is the node's first values fetch.
    final List<SmartHomeDeviceValue> oldValues = this.mDeviceIdToValuesLink.get(nodeId);
    vellenexService.smartHomeDeviceValues(nodeId).enqueue(new BaseCallback<List<SmartHomeDeviceValue>>(this)
    {
      @Override
      protected void success(List<SmartHomeDeviceValue> data)
      {
        SmartHomeDevicesDataManager.this.mDeviceIdToValuesLink.put(nodeId, data);
        // A first fetch only notifies; on later fetches, pending-change bookkeeping runs only
        // while an item listener is set.
        if ((oldValues == null) || (SmartHomeDevicesDataManager.this.mItemUpdatedListener != null))
        {
          if (oldValues != null)
          {
            // Consumes the node's failure mark and remembers whether one was set; it stays true
            // only if no real change is found below.
            boolean shouldNotifyAboutFail = SmartHomeDevicesDataManager.this.mFailedToSetValueNodes.remove(nodeId);
            int i = 0;
            // A changed value other than a meter reading means the pending update has arrived
            while (i < oldValues.size())
            {
              // Position-by-position match that skips meter readings; e.g. old [switch off, meter
              // 12] and new [switch off, meter 15] count as unchanged, while old [switch off] and
              // new [switch on] differ at index 0, as does any old entry beyond the new list's
              // length.
              if ((oldValues.get(i).commandClass.command.id == METER_COMMAND_ID) || ((i < data.size()) && (oldValues.get(i).equals(data.get(i)))))
              {
                i++;
                continue;
              }
              // Tears down the pending process links only if one exists, then reports the
              // transition as completed.
              if (SmartHomeDevicesDataManager.this.isDeviceWaitingForUpdate(nodeId))
              {
                String processId = SmartHomeDevicesDataManager.this.mDeviceIdToValueUpdateProcessIdLink.get(nodeId);
                SmartHomeDevicesDataManager.this.mValueUpdateProcessIdToDeviceIdLink.remove(processId);
                SmartHomeDevicesDataManager.this.mValueUpdateProcessIdToInitiationTimeLink.remove(processId);
                SmartHomeDevicesDataManager.this.mDeviceIdToValueUpdateProcessIdLink.delete(nodeId);
                if (SmartHomeDevicesDataManager.this.mPendingValueTransitionsListener != null) {
                  SmartHomeDevicesDataManager.this.mPendingValueTransitionsListener.onPendingValueTransitionRemoved(nodeId);
                }
              }
              shouldNotifyAboutFail = false;
              break;
            }
            // Reached when the node had been marked failed and no non-meter value changed, so the
            // pending transition is dropped and reported as failed.
            if (shouldNotifyAboutFail)
            {
              String processId = SmartHomeDevicesDataManager.this.mDeviceIdToValueUpdateProcessIdLink.get(nodeId);
              SmartHomeDevicesDataManager.this.mValueUpdateProcessIdToDeviceIdLink.remove(processId);
              SmartHomeDevicesDataManager.this.mValueUpdateProcessIdToInitiationTimeLink.remove(processId);
              SmartHomeDevicesDataManager.this.mDeviceIdToValueUpdateProcessIdLink.delete(nodeId);
              if (SmartHomeDevicesDataManager.this.mPendingValueTransitionsListener != null) {
                SmartHomeDevicesDataManager.this.mPendingValueTransitionsListener.onPendingValueTransitionFailed(nodeId);
              }
            }
          }
          if (SmartHomeDevicesDataManager.this.mItemUpdatedListener != null) {
            SmartHomeDevicesDataManager.this.mItemUpdatedListener.onItemUpdated(nodeId);
          }
        }
        super.success(data);
      }
    });
    loadStarted();
    vellenexService.smartHomeDeviceInfo(nodeId).enqueue(new BaseCallback<SmartHomeDevice>(this)
    {
      @Override
      protected void success(SmartHomeDevice data)
      {
        super.success(SmartHomeDevicesDataManager.this.storeAndRefreshDeviceData(data, nodeId));
      }
    });
  }
  
  private void obtainDevicesInfoAndValues(List<SmartHomeDeviceShortDescription> devicesShortDescriptions)
  {
    for (SmartHomeDeviceShortDescription shortDescription : devicesShortDescriptions) {
      obtainDeviceInfoAndValues(shortDescription.nodeId);
    }
  }
  
  /**
   * Returns a non-null device: when the response is missing or incomplete, a placeholder carrying
   * the node id is built, and a blank name becomes "%NULL%".
   */
  @NonNull
  private SmartHomeDevice storeAndRefreshDeviceData(SmartHomeDevice device, final int nodeId)
  {
    if ((!isDeviceDataComplete(device)) && (this.mProcessTokenToNodeIdLink != null))
    {
      // Ask the panel to re-read node info unless a request for this node is already running
      if ((!this.mProcessTokenToNodeIdLink.values().contains(nodeId)) && ((device == null) || (isDeviceReachable(device))))
      {
        loadStarted();
        getVellenexService().smartHomeDeviceInfoStart(nodeId).enqueue(new BaseCallback<ProcessTokenResponse>(this)
        {
          @Override
          protected void success(ProcessTokenResponse token)
          {
            // Recording the token lets onStartNodeInfoProcessFinished find the node; until then
            // this entry blocks duplicate requests for it.
            SmartHomeDevicesDataManager.this.mProcessTokenToNodeIdLink.put(token.getProcessToken(), nodeId);
            ActionUtils.postStartGetNodeInfoAction(SmartHomeDevicesDataManager.this.mLoginPrefs.getPanelId(), token.getProcessToken());
            super.success(token);
          }
        });
      }
      if (device == null) {
        device = new SmartHomeDevice();
      }
      device.id = nodeId;
      device.name = Utils.isBlank(device.name) ? "%NULL%" : device.name;
    }
    // The listener hears only about new devices or ones whose stored copy is not equal to the
    // incoming one.
    SmartHomeDevice oldDevice = this.mDeviceIdToInfoLink.get(device.id);
    this.mDeviceIdToInfoLink.put(device.id, device);
    if (((oldDevice == null) || (!oldDevice.equals(device))) && (this.mItemUpdatedListener != null)) {
      this.mItemUpdatedListener.onItemUpdated(device.id);
    }
    return device;
  }
  
  /**
   * Returns null only when both maps are null; otherwise wrapped smart home devices come first,
   * followed by the other providers.
   */
  @Override
  public List<AutomationDeviceInfoProvider> getRawData()
  {
    if ((this.mDeviceIdToInfoLink == null) && (this.mDeviceIdToProviderLink == null)) {
      return null;
    }
    List<AutomationDeviceInfoProvider> infoProviders = new ArrayList<AutomationDeviceInfoProvider>();
    if (this.mDeviceIdToInfoLink != null)
    {
      for (SmartHomeDevice smartHomeDevice : this.mDeviceIdToInfoLink.values()) {
        infoProviders.add(new SmartHomeDeviceToProviderAdapter(smartHomeDevice));
      }
    }
    if (this.mDeviceIdToProviderLink != null) {
      infoProviders.addAll(this.mDeviceIdToProviderLink.values());
    }
    return infoProviders;
  }
  
  /**
   * Null until the first values response for that node has arrived.
   */
  @Override
  public List<SmartHomeDeviceValue> getValues(int deviceId)
  {
    return this.mDeviceIdToValuesLink.get(deviceId);
  }
  
  @Override
  public List<HomeAutomationDevice.Value> getValuesV4(int deviceId)
  {
    return this.mDeviceIdToValuesV4Link.get(deviceId);
  }
  
  /**
   * Marks the node failed, then fetches it again; the next values response reports the failure
   * unless a non-meter value actually changed. Nodes in the info map use the older endpoints,
   * others the V4 endpoints when the panel supports them.
   */
  public void onSetValueProcessFailed(String processToken)
  {
    Integer nodeId = this.mValueUpdateProcessIdToDeviceIdLink.get(processToken);
    this.mFailedToSetValueNodes.add(nodeId);
    if (nodeId != null)
    {
      if (this.mDeviceIdToInfoLink.containsKey(nodeId)) {
        obtainDeviceInfoAndValues(nodeId);
      } else if (this.mLoginPrefs.isRestV4Supported()) {
        obtainDeviceInfoAndValuesV4(nodeId);
      }
    }
  }
  
  /**
   * Fetches the node again so that the next values response can see the change and clear the
   * pending transition.
   */
  public void onSetValueProcessSucceeded(String processToken)
  {
    Integer nodeId = this.mValueUpdateProcessIdToDeviceIdLink.get(processToken);
    if (nodeId != null)
    {
      if (this.mDeviceIdToInfoLink.containsKey(nodeId)) {
        obtainDeviceInfoAndValues(nodeId);
      } else if (this.mLoginPrefs.isRestV4Supported()) {
        obtainDeviceInfoAndValuesV4(nodeId);
      }
    }
  }
  
  /**
   * extras must hold a Bundle under the result key containing "processToken"; removing the token
   * lets a later incomplete response start a new process for that node. Returns the node id, or
   * null for an unknown token.
   */
  public Integer onStartNodeInfoProcessFinished(Bundle extras)
  {
    Bundle result = (Bundle)extras.get("com.vellenex.visonicalerts.data.processmonitoring.ACTION_RESULT");
    String processToken = result.getString("processToken");
    Integer nodeIdToUpdate = this.mProcessTokenToNodeIdLink.remove(processToken);
    if (nodeIdToUpdate == null)
    {
      Log.e(this.TAG, "onStartNodeInfoProcessFinished: no nodeId for process + " + processToken);
      Log.e(this.TAG, "mProcessTokenToNodeIdLink: + " + this.mProcessTokenToNodeIdLink);
    }
    else
    {
      obtainDeviceInfoAndValues(nodeIdToUpdate);
    }
    return nodeIdToUpdate;
  }
  
  @Override
  public void refreshPolling()
  {
    super.refreshPolling();
  }
  
  /**
   * Restores the short list from the per-panel cache and rebuilds the location pairs, which also
   * writes the list back to the cache.
   */
  @Override
  protected void restoreCachedData()
  {
    super.restoreCachedData();
    List<SmartHomeDeviceShortDescription> cachedShortDescriptions = getCachedData(this.mLoginPrefs.getPanelId(), ListDataManager.ServiceCallProcessor.getTagForClass(SmartHomeDeviceShortDescription.class));
    if (cachedShortDescriptions != null)
    {
      this.mDevicesShortDescriptions = cachedShortDescriptions;
      storeDeviceToLocationIdsPairs(this.mDevicesShortDescriptions);
    }
  }
  
  /**
   * While the node already waits for an update, the new token is not recorded and no transition is
   * added, so the first pending process stays the one tracked.
   */
  public void setDeviceValue(final int deviceId, int commandId, int commandVersion, String data, int valueIndex, int valueInstance)
  {
    getVellenexService().smartHomeDeviceSetValue(deviceId, commandId, commandVersion, data, valueIndex, valueInstance).enqueue(new BaseCallback<ProcessTokenResponse>(this)
    {
      @Override
      protected void success(ProcessTokenResponse token)
      {
        if (!SmartHomeDevicesDataManager.this.isDeviceWaitingForUpdate(deviceId))
        {
          String processToken = token.getProcessToken();
          SmartHomeDevicesDataManager.this.mDeviceIdToValueUpdateProcessIdLink.put(deviceId, processToken);
          SmartHomeDevicesDataManager.this.mValueUpdateProcessIdToDeviceIdLink.put(processToken, deviceId);
          SmartHomeDevicesDataManager.this.mValueUpdateProcessIdToInitiationTimeLink.put(processToken, Long.valueOf(System.currentTimeMillis()));
          // Restarts polling so the change is picked up by a fresh poll.
          SmartHomeDevicesDataManager.this.refreshPolling();
          ActionUtils.postSetNodeValueAction(SmartHomeDevicesDataManager.this.mLoginPrefs.getPanelId(), processToken);
          if (SmartHomeDevicesDataManager.this.mPendingValueTransitionsListener != null) {
            SmartHomeDevicesDataManager.this.mPendingValueTransitionsListener.onPendingValueTransitionAdded(deviceId);
          }
        }
        super.success(token);
      }
    });
  }
  
  /**
   * Same bookkeeping as setDeviceValue, but through the home automation endpoint that takes a
   * device type, endpoint and instance.
   */
  public void setDeviceValueV4(final int deviceId, HomeAutomationDevice.Type deviceType, String valueToSet, Integer time, int endpoint, int instance)
  {
    getVellenexService().homeAutomationDeviceSetValue(deviceId, deviceType, valueToSet, time, endpoint, instance).enqueue(new BaseCallback<ProcessTokenResponse>(this)
    {
      @Override
      protected void success(ProcessTokenResponse token)
      {
        if (!SmartHomeDevicesDataManager.this.isDeviceWaitingForUpdate(deviceId))
        {
          String processToken = token.getProcessToken();
          SmartHomeDevicesDataManager.this.mDeviceIdToValueUpdateProcessIdLink.put(deviceId, processToken);
          SmartHomeDevicesDataManager.this.mValueUpdateProcessIdToDeviceIdLink.put(processToken, deviceId);
          SmartHomeDevicesDataManager.this.mValueUpdateProcessIdToInitiationTimeLink.put(processToken, Long.valueOf(System.currentTimeMillis()));
          SmartHomeDevicesDataManager.this.refreshPolling();
          ActionUtils.postSetNodeValueAction(SmartHomeDevicesDataManager.this.mLoginPrefs.getPanelId(), processToken);
          if (SmartHomeDevicesDataManager.this.mPendingValueTransitionsListener != null) {
            SmartHomeDevicesDataManager.this.mPendingValueTransitionsListener.onPendingValueTransitionAdded(deviceId);
          }
        }
        super.success(token);
      }
    });
  }
  
  public void setItemUpdatedListener(OnItemUpdatedListener listener)
  {
    this.mItemUpdatedListener = listener;
  }
  
  /**
   * Existing maps are cleared; otherwise they are created only when data is not null. Containers
   * go through storeAndRefreshDeviceData, which can start node info processes and notify the item
   * listener, while other providers are stored as they are.
   */
  @Override
  public void setRawData(List<AutomationDeviceInfoProvider> data)
  {
    if (this.mDeviceIdToInfoLink != null)
    {
      this.mDeviceIdToInfoLink.clear();
      this.mDeviceIdToProviderLink.clear();
    }
    else if (data != null)
    {
      this.mDeviceIdToInfoLink = new ConcurrentHashMap<>();
      this.mDeviceIdToProviderLink = new ConcurrentHashMap<>();
    }
    if (data != null)
    {
      for (AutomationDeviceInfoProvider infoProvider : data)
      {
        if ((infoProvider instanceof SmartHomeDeviceContainer)) {
          storeAndRefreshDeviceData(((SmartHomeDeviceContainer)infoProvider).getSmartHomeDevice(), infoProvider.getId());
        } else {
          this.mDeviceIdToProviderLink.put(infoProvider.getId(), infoProvider);
        }
      }
    }
  }
  
  public void smartHomeDevicesDeleteMode(boolean enable)
  {
    // Sends the request without calling loadStarted first, unlike startGetNodeList.
    getVellenexService().smartHomeDevicesDeleteMode(enable).enqueue(new BaseCallback<>(this));
  }
  
  public void startGetNodeList()
  {
    loadStarted();
    getVellenexService().smartHomeDevicesStart().enqueue(new BaseCallback<>(this));
  }
  
  /**
   * Caches mDevicesShortDescriptions rather than the argument; both callers pass that same field.
   */
  private void storeDeviceToLocationIdsPairs(List<SmartHomeDeviceShortDescription> data)
  {
    for (SmartHomeDeviceShortDescription description : data) {
      this.mDeviceIdToLocationIdLink.put(description.nodeId, description.locationId);
    }
    cacheData(this.mLoginPrefs.getPanelId(), ListDataManager.ServiceCallProcessor.getTagForClass(SmartHomeDeviceShortDescription.class), this.mDevicesShortDescriptions);
  }
  
  /**
   * Order matters: the list is copied and node 1 removed before the maps are ensured, locations
   * stored, stale devices pruned and per-node fetches started.
   */
  @Override
  protected void vellenexServiceCall(VellenexService vellenexService)
  {
    loadStarted();
    vellenexService.smartHomeDevices().enqueue(new BaseCallback<List<SmartHomeDeviceShortDescription>>(this)
    {
      @Override
      protected void success(List<SmartHomeDeviceShortDescription> data)
      {
        // Copies the response so removing node 1 leaves the list passed to super.success
        // untouched.
        SmartHomeDevicesDataManager.this.mDevicesShortDescriptions = new ArrayList<SmartHomeDeviceShortDescription>(data);
        // Node 1 is left out of the device list
        Iterator<SmartHomeDeviceShortDescription> iterator = SmartHomeDevicesDataManager.this.mDevicesShortDescriptions.iterator();
        while (iterator.hasNext())
        {
          SmartHomeDeviceShortDescription description = iterator.next();
          if (description.nodeId == 1)
          {
            iterator.remove();
            // Only the first entry with node id 1 is removed.
            break;
          }
        }
        if (SmartHomeDevicesDataManager.this.mDeviceIdToInfoLink == null)
        {
          SmartHomeDevicesDataManager.this.mDeviceIdToInfoLink = new ConcurrentHashMap<>();
          SmartHomeDevicesDataManager.this.mDeviceIdToProviderLink = new ConcurrentHashMap<>();
        }
        SmartHomeDevicesDataManager.this.storeDeviceToLocationIdsPairs(SmartHomeDevicesDataManager.this.mDevicesShortDescriptions);
        SmartHomeDevicesDataManager.this.deleteInfosForRemovedDevices();
        SmartHomeDevicesDataManager.this.obtainDevicesInfoAndValues(SmartHomeDevicesDataManager.this.mDevicesShortDescriptions);
        super.success(data);
      }
    });
    super.vellenexServiceCall(vellenexService);
  }
  
  /**
   * Z-Wave devices get an icon by their type, PGM devices by their stored icon id, and any other
   * type gets the unknown drawable.
   */
  @Override
  @DrawableRes
  public int getIconResId(AutomationDeviceInfoProvider infoProvider)
  {
    int iconResId;
    if (infoProvider.getGlobalType() == HomeAutomationDevice.Type.ZWAVE)
    {
      iconResId = SmartHomeDeviceAdapter.getDeviceTypeIconDrawableId(infoProvider.getType());
    }
    else if (infoProvider.getGlobalType() == HomeAutomationDevice.Type.PGM)
    {
      int iconId = pgmDeviceGetIconId(infoProvider.getId());
      iconResId = HomeAutomationDeviceIcon.getHomeAutomationDeviceIcon(iconId).getImageResId();
    }
    else
    {
      iconResId = R.drawable.unknown;
    }
    return iconResId;
  }
  
  public interface OnItemUpdatedListener
  {
    void onItemUpdated(int nodeId);
  }
  
  public interface OnModeChangedListener
  {
    void onModeChangeFailed(@SmartHomeDevicesDataManager.PanelMode int mode);
    
    void onModeChanged(@SmartHomeDevicesDataManager.PanelMode int mode);
  }
  
  /**
   * Marks ints meant to hold one of the four MODE constants; it does not check values itself.
   */
  @Retention(RetentionPolicy.RUNTIME)
  public @interface PanelMode {}
}
