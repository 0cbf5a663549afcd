/*
 * Extends JWebEyeInterface with four callbacks that receive a unitData, a GetUnitListNetCtrl, a
 * serial with its unit list, or a DiscoveryInfo.
 */
package com.pelvania.MyCCTV;

import java.util.ArrayList;

public interface DiscoveryInterface extends JWebEyeInterface {
	void FindUnit(unitData uData);
	
	void FindSubUnitSerialList(GetUnitListNetCtrl unitListCtrlr);
	
	void FindSubUnitList(String subSerial, ArrayList<unitData> unitList);
	
	void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo unitList);
}
