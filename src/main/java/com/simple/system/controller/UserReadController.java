/*
 * Exposes follow-read records under /system/read on top of IUserReadService. list and add return
 * the service's AjaxResult unchanged, so the paging, the attached wares and add's error or lock
 * replies all come from the service. The other handlers wrap the service result in a success
 * reply.
 */
package com.simple.system.controller;

import com.simple.common.core.domain.AjaxResult;
import com.simple.system.domain.UserRead;
import com.simple.system.service.IUserReadService;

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
 * 跟读作品Controller
 */
@RestController
@RequestMapping("/system/read")
public class UserReadController
{
    @Autowired
    private IUserReadService userReadService;

    @GetMapping("/list")
    public AjaxResult list(UserRead userRead)
    {
        return userReadService.selectUserReadList(userRead);
    }

    @GetMapping("/{id}")
    public AjaxResult getInfo(@PathVariable Long id)
    {
        return AjaxResult.success(userReadService.selectUserReadById(id));
    }

    /**
     * The body must carry userReadAssessment with a score, or the service replies with an error. A
     * second submission by the same uid within the lock period gets a plain success and nothing is
     * stored.
     */
    @PostMapping
    public AjaxResult add(@RequestBody UserRead userRead)
    {
        return userReadService.insertUserRead(userRead);
    }

    @PutMapping
    public AjaxResult edit(@RequestBody UserRead userRead)
    {
        return AjaxResult.success(userReadService.updateUserRead(userRead));
    }

    @DeleteMapping("/{ids}")
    public AjaxResult remove(@PathVariable Long[] ids)
    {
        return AjaxResult.success(userReadService.deleteUserReadByIds(ids));
    }
}
