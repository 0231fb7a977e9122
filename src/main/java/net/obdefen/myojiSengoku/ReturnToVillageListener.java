/*
 * Dialog button handler that opens VillageActivity from the given BattleActivity and finishes it,
 * whichever dialog or button calls it.
 */
package net.obdefen.myojiSengoku;

import android.content.DialogInterface;
import android.content.Intent;

class ReturnToVillageListener implements DialogInterface.OnClickListener {
	final BattleActivity owner;
	
	ReturnToVillageListener(final BattleActivity owner)
	{
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
	   	Intent intent = new Intent(owner, VillageActivity.class);
		owner.startActivity(intent);	
		owner.finish();
	}
}
