/*
 * Picks drawable ids for store backgrounds, default icons and star icons, either by wrapping an
 * index or from random numbers 0 to 11. getStoreBg draws numbers from listRandom1To12, whose
 * neighbours sit in different groups of three, and divides by three to index the four backgrounds,
 * so consecutive results never repeat a background.
 */
package com.dravitro.louxia.util;

import com.dravitro.louxia.R;

import java.util.ArrayList;
import java.util.List;

public class RandomUtil {

    public static int[] storeBg = {R.drawable.color_1, R.drawable.color_2, R.drawable.color_3, R.drawable.color_4};

    public static int[] defaultStoreIcon = {R.drawable.defaultlogo1, R.drawable.defaultlogo2, R.drawable.defaultlogo3, R.drawable.defaultlogo4,
    	 R.drawable.defaultlogo5};
    
    public static int[] starIcon = {R.drawable.star_1,R.drawable.star_2,R.drawable.star_3,R.drawable.star_4,R.drawable.star_5};

    public static List<Integer> getStoreBg(int n) {
        List<Integer> results = new ArrayList<Integer>();
        List<Integer> sources = listRandom1To12(n);
        for (int i = 0; i < sources.size(); i++) {
            System.out.println(sources.get(i));
            // Each group of three numbers has its own background, so neighbours differ.
            results.add(storeBg[sources.get(i).intValue() / 3]);
        }
        return results;

    }

    public static int getStoreDefaultBg(int position) {
        // Cycles by position: position 5 gives index 1 in storeBg and index 0 in defaultStoreIcon.
        return storeBg[position % (storeBg.length)];
    }
    
    public static int getStoreDefaultIcon(int position){
    	return defaultStoreIcon[position % defaultStoreIcon.length];
    }
    
    public static int getShopStarIcon(int num){
    	// Zero maps to index 2; otherwise num-1 wraps over five icons, so 3 also gives index 2 and
    	// 6 gives index 0.
    	if(num==0){
    		return starIcon[2%starIcon.length];
    	}else{
    		return starIcon[(num-1)%starIcon.length];
    	}
    }
    
    
    /**
     * 生成0-11的随机数组，前后不重复
     */
    public static List<Integer>random1To12(int n){
    	List<Integer> lists = new ArrayList<Integer>();
    	int temp = (int)(Math.random()*12);
    	// Each pick is redrawn until it differs from the previous value and from the value three
    	// places back; the first pick needs no check, and at i=3 only the value at 0 is compared.
    	for(int i=0;i<n;i++){
    		while(true){
    			if(i%3==0){
    				if(i-3<0){
    					lists.add(temp);
    					break;
    				}else{
    					if(lists.get(i-3)!=temp){
    						lists.add(temp);
    						break;
    					}else{
    						temp = (int)(Math.random()*12);
    					}
    				}
    				
    			}else{
    				if(i-3<0){
    					if(lists.get(i-1)!=temp){
    						lists.add(temp);
    						break;
    					}else{
    						temp = (int)(Math.random()*12);
    					}
    				}else{
    					if(lists.get(i-3)!=temp&&lists.get(i-1)!=temp){
        					lists.add(temp);
        					break;
        				}else{
        					temp = (int)(Math.random()*12);
        				} 
    				}
    				
    			}
    			
    		}
    	}
    	return lists;
    }
    
    /**
     * 生成0-11的随机数组，相邻两项不在同一行
     */
    public static List<Integer> listRandom1To12(int n){
    	List<Integer> lists = new ArrayList<Integer>();
    	int flag = (int)(Math.random()*4);//标记行，0（1,2,3），1(4,5,6),2(7,8,9),3(10,11,12);
    	int preFlag = -1;
    	for(int i=0;i<n;i++){
    		// preFlag starts at -1, so the first group is kept; later groups are redrawn until
    		// they differ from the previous one. Group 2 with offset 1 gives 7.
    		while(flag==preFlag){
    			flag = (int)(Math.random()*4);
    		}
    		preFlag = flag;
    		lists.add(flag*3+((int)(Math.random()*3)));
    	}
    	return lists;
    }
}
