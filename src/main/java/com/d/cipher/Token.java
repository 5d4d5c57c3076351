package com.d.cipher;

public final class Token{
   public int index;
   public int position;
   public char marker;
}
