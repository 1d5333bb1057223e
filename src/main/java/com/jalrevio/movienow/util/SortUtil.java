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
        int is = 0; // 标记权重相等的元素第一个所在位置
        int temp = movieInfos.get(0).getWeight();
        for (int i=1;i<movieInfos.size();i++){
            if (movieInfos.get(i).getWeight()!=temp){
                if (i-is>1){
                    List<MovieInfo> tmp = new ArrayList<>();
                    while (is<i){
                        tmp.add(movieInfos.get(is));
                        is++;
                    }
                    Collections.shuffle(tmp);
                    result.addAll(tmp);
                }else {
                    result.add(movieInfos.get(is));
                }
                temp=movieInfos.get(i).getWeight();
                is=i;
            }
        }
        // 最后剩下排列
        List<MovieInfo> tmp = new ArrayList<>();
        while (is<movieInfos.size()){
            tmp.add(movieInfos.get(is));
            is++;
        }
        Collections.shuffle(tmp);
        result.addAll(tmp);

        return result;
    }


    /**
     * 对带有权重的电影集合进行排序(乱序)
     * @param mius 带有权重的电影集合(已按权重排序)
     * @return 排序结果
     */
    public static List<MovieInfoUse> shuffleEqualUse(List<MovieInfoUse> mius){
        if (mius==null || mius.size()<2){
            return mius;
        }

        List<MovieInfoUse> result = new ArrayList<>();
        int is = 0; // 标记权重相等的元素第一个所在位置
        int temp = mius.get(0).getWeight();
        for (int i=1;i<mius.size();i++){
            if (mius.get(i).getWeight()!=temp){
                if (i-is>1){
                    List<MovieInfoUse> tmp = new ArrayList<>();
                    while (is<i){
                        tmp.add(mius.get(is));
                        is++;
                    }
                    Collections.shuffle(tmp);
                    result.addAll(tmp);
                }else {
                    result.add(mius.get(is));
                }
                temp=mius.get(i).getWeight();
                is=i;
            }
        }
        // 最后剩下排列
        List<MovieInfoUse> tmp = new ArrayList<>();
        while (is<mius.size()){
            tmp.add(mius.get(is));
            is++;
        }
        Collections.shuffle(tmp);
        result.addAll(tmp);

        return result;
    }
}
