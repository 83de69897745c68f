/*
 * Exposes banner create, read, update and delete under /system/banner. Each handler passes its
 * input straight to IBannerService and wraps whatever the service returns in a success reply. For
 * list, query parameters bind to a Banner used as the filter; add and edit take a JSON body.
 * Nothing is caught here, so a failure becomes a code 500 reply through the global handler.
 */
package com.simple.system.controller;

import com.simple.common.core.domain.AjaxResult;
import com.simple.system.domain.Banner;
import com.simple.system.service.IBannerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * banner管理Controller
 */
@RestController
@RequestMapping("/system/banner")
public class BannerController
{
    @Autowired
    private IBannerService bannerService;

    @GetMapping("/list")
    public AjaxResult list(Banner banner)
    {
        return AjaxResult.success(bannerService.selectBannerList(banner));
    }

    @GetMapping("/{id}")
    public AjaxResult getInfo(@PathVariable Long id)
    {
        return AjaxResult.success(bannerService.selectBannerById(id));
    }

    @PostMapping
    public AjaxResult add(@RequestBody Banner banner)
    {
        return AjaxResult.success(bannerService.insertBanner(banner));
    }

    @PutMapping
    public AjaxResult edit(@RequestBody Banner banner)
    {
        return AjaxResult.success(bannerService.updateBanner(banner));
    }

    /**
     * Spring splits a comma-separated path segment into the array, so a request for 5,7 passes two
     * ids; data is whatever the service returns.
     */
    @DeleteMapping("/{ids}")
    public AjaxResult remove(@PathVariable Long[] ids)
    {
        return AjaxResult.success(bannerService.deleteBannerByIds(ids));
    }
}
