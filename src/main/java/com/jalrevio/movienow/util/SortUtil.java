/*
 * Shuffles runs of equal weight inside a movie list that is already sorted by weight, so items
 * keep their weight order but ties come out in random order. Both methods run the same algorithm,
 * one for MovieInfo and one for MovieInfoUse. Each builds and returns a new list without changing
 * the input, except that a null or one-item input is returned as the same object.
 */
package com.jalrevio.movienow.util;

import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.bean.MovieInfoUse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortUtil {
    /**
     * 对带有权重的电影集合进行排序(乱序)
     * @param movieInfos 带有权重的电影集合(已按权重排序)
     * @return 排序结果
     */
    public static List<MovieInfo> shuffleEqual(List<MovieInfo> movieInfos){
        if (movieInfos==null || movieInfos.size()<2){
            return movieInfos;
        }

        List<MovieInfo> result = new ArrayList<>();
        int groupStart = 0; // 标记权重相等的元素第一个所在位置
        int groupWeight = movieInfos.get(0).getWeight();
        // Each time the weight changes at index i, the run from groupStart up to i is closed. For
        // weights 5,5,3,1,1, indexes 0–1 are shuffled, index 2 is copied alone, and the trailing
        // 1,1 run is handled after the loop.
        for (int i=1;i<movieInfos.size();i++){
            // Only adjacent equal weights form a run, so an unsorted input like 5,3,5 keeps its
            // two 5s apart.
            if (movieInfos.get(i).getWeight()!=groupWeight){
                // A run of one item is copied directly rather than shuffling a one-element list.
                if (i-groupStart>1){
                    List<MovieInfo> tmp = new ArrayList<>();
                    while (groupStart<i){
                        tmp.add(movieInfos.get(groupStart));
                        groupStart++;
                    }
                    Collections.shuffle(tmp);
                    result.addAll(tmp);
                }else {
                    result.add(movieInfos.get(groupStart));
                }
                groupWeight=movieInfos.get(i).getWeight();
                groupStart=i;
            }
        }
        // 最后剩下排列
        List<MovieInfo> tmp = new ArrayList<>();
        // The loop never closes the final run, so it is shuffled here. It always has at least one
        // item, because groupStart is at most size-1.
        while (groupStart<movieInfos.size()){
            tmp.add(movieInfos.get(groupStart));
            groupStart++;
        }
        Collections.shuffle(tmp);
        result.addAll(tmp);

        return result;
    }


    /**
     * 对带有权重的电影集合进行排序(乱序)
     * @param movieInfoUses 带有权重的电影集合(已按权重排序)
     * @return 排序结果
     */
    public static List<MovieInfoUse> shuffleEqualUse(List<MovieInfoUse> movieInfoUses){
        // Same steps as shuffleEqual, applied to MovieInfoUse; the two bodies match line for line.
        if (movieInfoUses==null || movieInfoUses.size()<2){
            return movieInfoUses;
        }

        List<MovieInfoUse> result = new ArrayList<>();
        int groupStart = 0; // 标记权重相等的元素第一个所在位置
        int groupWeight = movieInfoUses.get(0).getWeight();
        for (int i=1;i<movieInfoUses.size();i++){
            if (movieInfoUses.get(i).getWeight()!=groupWeight){
                if (i-groupStart>1){
                    List<MovieInfoUse> tmp = new ArrayList<>();
                    while (groupStart<i){
                        tmp.add(movieInfoUses.get(groupStart));
                        groupStart++;
                    }
                    Collections.shuffle(tmp);
                    result.addAll(tmp);
                }else {
                    result.add(movieInfoUses.get(groupStart));
                }
                groupWeight=movieInfoUses.get(i).getWeight();
                groupStart=i;
            }
        }
        // 最后剩下排列
        List<MovieInfoUse> tmp = new ArrayList<>();
        while (groupStart<movieInfoUses.size()){
            tmp.add(movieInfoUses.get(groupStart));
            groupStart++;
        }
        Collections.shuffle(tmp);
        result.addAll(tmp);

        return result;
    }
}
