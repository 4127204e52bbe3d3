package rugby.flyer.cocole.lief.unity.multielement.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity

/* 通用性多元素 */
interface MultiElementItemEntity: MultiItemEntity
