package com.milazo.common.xml;

public final class Constants {

   /**
    * Namespace of the line and column attributes that PositionFilter adds.
    */
   public static final String NAMESPACE = "http://www.milazo.com/jvm-commons";

   // Cannot create instance of a utility class.
   private Constants() {}

   @Override
   protected Object clone() throws CloneNotSupportedException {
      throw new CloneNotSupportedException();
   }
}
