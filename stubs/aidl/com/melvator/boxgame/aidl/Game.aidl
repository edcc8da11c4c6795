// Stands for the box app's (com.melvator.boxgame) Game, a parcelable written in Java.
package com.melvator.boxgame.aidl;

parcelable Game;
