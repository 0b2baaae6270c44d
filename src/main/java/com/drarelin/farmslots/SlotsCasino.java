package com.drarelin.farmslots;

import com.evsara.apphelperbase.SlotsCasinoBase;

/**
 * The game screen, started by SplashActivity.
 */
public class SlotsCasino extends SlotsCasinoBase {
}
