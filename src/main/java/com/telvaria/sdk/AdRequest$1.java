package com.telvaria.sdk;

 /**
  * Has no members or behaviour.
  */
 class AdRequest$1 {
}
