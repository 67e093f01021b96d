/*
 * Holds two in-place sorts for staff lists. sort orders by phonetic, then name. sortByOrdinal
 * first orders by the ordinal field and then falls back to the same phonetic and name chain. At
 * every level, nulls go after non-null values.
 */
package com.cyvonia.cam.android.communication.model;

import com.cyvonia.cam.android.communication.bean.Staff;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StaffSet {
	public static void sort(List<Staff> staffList) {
		Collections.sort(staffList, new Comparator<Staff>() {

			@Override
			public int compare(Staff staffOne, Staff staffTwo) {
				if (staffOne == null && staffTwo == null) {
					return 0;
				} else if (staffOne == null) {
					return 1;
				} else if (staffTwo == null) {
					return -1;
				} else {
					// If both phonetics are null the result is 0 without checking names, so stable
					// sorting keeps such staff in their incoming order.
					if (staffOne.getPhonetic() == null && staffTwo.getPhonetic() == null) {
						return 0;
					} else if (staffOne.getPhonetic() == null) {
						return 1;
					} else if (staffTwo.getPhonetic() == null) {
						return -1;
					} else {
						// String.compareTo compares UTF-16 code units, so case matters: "Zhang"
						// sorts before "li" because 'Z' is smaller than 'l'.
						int pySort = staffOne.getPhonetic().compareTo(
								staffTwo.getPhonetic());
						if (pySort == 0) {
							if(staffOne.getName() == null && staffTwo.getName() == null){
								return 0;
							}else if(staffOne.getName() == null){
								return 1;
							}else if(staffTwo.getName() == null){
								return -1;
							}else{
								return staffOne.getName().compareTo(staffTwo.getName());
							}
						} else {
							return pySort;
						}
					}
				}
			}

		});
	}
	
	/***
	 * 先按ordinal排，再按phonetic排，再按name排
	 * @param staffList
	 */
	public static void sortByOrdinal(List<Staff> staffList){
		// The comparator has the same shape as sort, with one more leading key, ordinal.
		Collections.sort(staffList, new Comparator<Staff>() {

			@Override
			public int compare(Staff staffOne, Staff staffTwo) {
				if (staffOne == null && staffTwo == null) {
					return 0;
				} else if (staffOne == null) {
					return 1;
				} else if (staffTwo == null) {
					return -1;
				} else {
					// ordinal is read straight from the field as a Long. Staff with a null ordinal
					// sort after every numbered staff, whatever their phonetic.
					Long orderOne = staffOne.ordinal;
					Long orderTwo = staffTwo.ordinal;
					if(orderOne == null && orderTwo == null){
						return 0;
					}else if (orderOne == null) {
						return 1;
					} else if (orderTwo == null) {
						return -1;
					} else {
						// Long.compareTo compares numbers, so ordinal 2 comes before 10. Only
						// equal ordinals go on to the phonetic comparison.
						int pyOrderSort = orderOne.compareTo(orderTwo);
						if(pyOrderSort == 0){
							// Within one ordinal, two null phonetics compare equal and names are
							// skipped, as in sort.
							if (staffOne.getPhonetic() == null && staffTwo.getPhonetic() == null) {
								return 0;
							} else if (staffOne.getPhonetic() == null) {
								return 1;
							} else if (staffTwo.getPhonetic() == null) {
								return -1;
							} else {
								int pySort = staffOne.getPhonetic().compareTo(
										staffTwo.getPhonetic());
								if (pySort == 0) {
									if(staffOne.getName() == null && staffTwo.getName() == null){
										return 0;
									}else if(staffOne.getName() == null){
										return 1;
									}else if(staffTwo.getName() == null){
										return -1;
									}else{
										return staffOne.getName().compareTo(staffTwo.getName());
									}
								} else {
									return pySort;
								}
							}
						}else{
							return pyOrderSort;
						}
					}
				}
			}
		});
	}
}
