/*
 * Integer ids for binding variable names, mapped back to their names by DataBinderMapperImpl.
 */
package br.com.renrabex.taxifonecliente.vaidetaxi;

public class BR {
  public static final int _all = 0;

  public static final int companySpinnerAdapter = 1;

  public static final int vm = 2;
}
