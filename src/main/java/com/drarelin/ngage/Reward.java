package com.drarelin.ngage;

public final class Reward
{
	// call id passed to nGageListener.onApiFailed by getPendingRewards
	public static final int GET_IS_REWARD_CALL = 1;
}
