package com.drarelin.ngage;

// one ad entry of InterstitialState
class AdItem
{
}
